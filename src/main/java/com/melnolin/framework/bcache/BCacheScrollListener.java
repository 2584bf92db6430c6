/*
 * One listener serves one adapter, named by callbacks. The manager is looked up on every state
 * change, so while the provider has none, pausing is simply skipped and only the forwarding
 * happens.
 */
package com.melnolin.framework.bcache;

import android.widget.AbsListView;

/**
 * Scroll listener for lists of cached images: while the list flings, the adapter's image loads
 * wait, and they run once it slows down or stops. The events go on to the ScrollCallback.
 */
public class BCacheScrollListener implements AbsListView.OnScrollListener {

	private final CacheManagerProvider provider;
	private final ScrollCallback callback;
	private final CacheCallbacks callbacks;

	public BCacheScrollListener(CacheManagerProvider provider, ScrollCallback callback,
			CacheCallbacks callbacks) {
		this.provider = provider;
		this.callback = callback;
		this.callbacks = callbacks;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		BCacheManager manager = provider.getCacheManager();
		if (manager != null) {
			// Idle and touch-scroll both resume; resume ignores an adapter that was not paused.
			if (scrollState == SCROLL_STATE_FLING) {
				manager.pause(callbacks);
			} else {
				manager.resume(callbacks);
			}
		}
		if (callback != null) {
			callback.onListScrollState(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (callback != null) {
			callback.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
