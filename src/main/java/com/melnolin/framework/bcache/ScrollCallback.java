/*
 * Mirrors the two OnScrollListener calls so a screen still sees scroll events while
 * BCacheScrollListener holds the list's listener slot.
 */
package com.melnolin.framework.bcache;

import android.widget.AbsListView;

/**
 * Receives the scroll events that BCacheScrollListener passes on.
 */
public interface ScrollCallback {
	public void onListScrollState(AbsListView view, int scrollState);

	public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount);
}
