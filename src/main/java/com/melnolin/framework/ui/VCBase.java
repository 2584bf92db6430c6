/*
 * Combines data-model and UI-event callbacks with the setters ViewRegistry calls after building a
 * view reflectively, plus attach and release lifecycle hooks.
 */
package com.melnolin.framework.ui;

import com.melnolin.framework.datamodel.DataModelListener;

public interface VCBase extends DataModelListener, EventListener {
	public void setLayoutRes(int layoutRes);
	
	public void setInitialized(boolean initialized);

	public void setViewType(int type);

	public void setLabel(String label);
	
	public void setViewCode(int code);

	public void init();

	public void attach();
	
	public String getLabel();

	public void release();
}
