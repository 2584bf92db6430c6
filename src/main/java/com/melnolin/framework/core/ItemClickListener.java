/*
 * One callback for clicks on rows and views, carrying the position, two strings, the parent and
 * the clicked view with its id.
 */
package com.melnolin.framework.core;

import android.view.View;
import android.widget.AdapterView;

/**
 * Receives clicks on list rows and views, usually passed on by Tool_MonkeyClick.
 */
public interface ItemClickListener {
	public void onItemAction(int position, String text, String extra, AdapterView<?> parent,
			View clickedView, int viewId);
}
