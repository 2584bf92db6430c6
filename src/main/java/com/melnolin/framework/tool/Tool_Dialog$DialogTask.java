package com.melnolin.framework.tool;

import java.util.TimerTask;

/**
 * Posts what 0 so the progress dialog is shown on the handler's thread. owner must be set before
 * scheduling.
 */
class Tool_Dialog$DialogTask extends TimerTask{
		Tool_Dialog owner;
		@Override
		public void run() {
			owner.handler.sendEmptyMessage(0);
		}

	}
