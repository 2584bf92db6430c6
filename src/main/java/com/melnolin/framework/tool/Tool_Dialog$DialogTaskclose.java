package com.melnolin.framework.tool;

import java.util.TimerTask;

/**
 * Posts what 1 so closeDialog is dismissed on the handler's thread. owner must be set before
 * scheduling.
 */
class Tool_Dialog$DialogTaskclose extends TimerTask{
	Tool_Dialog owner;

	@Override
	public void run() {
		owner.handler.sendEmptyMessage(1);
	}

}
