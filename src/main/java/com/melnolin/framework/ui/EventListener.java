/*
 * Callback that UIEventBus invokes with its own copy of each matching event.
 */
package com.melnolin.framework.ui;

public interface EventListener {
	public void onEvent(UIEvent uiEvent);
}
