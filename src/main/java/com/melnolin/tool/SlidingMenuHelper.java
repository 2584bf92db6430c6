package com.melnolin.tool;

import com.melnolin.R;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.ui.ParamStack;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.framework.ui.slidingmenu.SlidingMenu;

public class SlidingMenuHelper {
	private static SlidingMenu slidingMenu = null;
	/**
	 * 直接向UI容器发送消息
	 */
	public static void postUiMessage(int containerId, int what, String action, String arg, Object data, int containerType) {
		UIEvent uIEvent = new UIEvent(containerType, containerId);
		// A negative what leaves param1 null. Otherwise it is the decimal text, so 12 becomes "12".
		uIEvent.param1 = what < 0 ? null : "" + what;
		uIEvent.param2 = action;
		uIEvent.param3 = arg;
		// When ParamStack has an entry, index 0 is read as the previous UIEvent, and its page id
		// (param1) becomes param4.
		Object[] objects = ParamStack.peek();
		if (objects != null) {
			UIEvent beforeUIEvent = (UIEvent) objects[0];
			if (beforeUIEvent != null) {
				uIEvent.param4 = beforeUIEvent.param1;
			}
		}
		uIEvent.data = data;
		UIEventBus.getInstance().post(uIEvent);
	}

	public static void postMessageSeven(){
		UIEventBus.getInstance().post(new UIEvent(R.id.id_main_panel, 7));
	}
	
	public static void postMessageZero(){
		UIEventBus.getInstance().post(new UIEvent(R.id.id_main_panel, 0));
	}
	
	public static void setSlidingMenu(SlidingMenu slidingMenu) {
		SlidingMenuHelper.slidingMenu = slidingMenu;
	}
	
	/**
	 * 打开侧边栏
	 */
	public static void openMenu() {
		// setSlidingMenu must be called first. Until then, opening and closing only log an error.
		if (slidingMenu == null) {
			LogUtil.error("Tool_MsgSender", "侧边栏引用为空");
		} else {
			slidingMenu.f(1);
		}
	}
	/**
	 * 关闭侧边栏
	 */
	public static void closeMenu() {
		if (slidingMenu == null) {
			LogUtil.error("Tool_MsgSender", "侧边栏引用为空");
		} else {
			slidingMenu.f(0);
		}
	}
	
	

}
