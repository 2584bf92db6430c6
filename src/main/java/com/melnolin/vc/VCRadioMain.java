/*
 * Builds a radio screen with one swipeable page per channel. On entry it loads the channel
 * catalogue through radioData, and on success initChannelPages creates, for each channel, a tab
 * button, a list with its own DmFileList loader and RadioAdapter, a loading placeholder and a
 * retry view. Every loader reports to onDataChanged, which tells them apart by source: 0 is the
 * catalogue and pageIdBase + i is channel i. Clicks go through Tool_MonkeyClick to onItemAction,
 * which decodes view ids: 10001 + i for tabs and 20001 + i for retry views. The page change
 * listener keeps currentPage, the checked tab and the adapters in step, and loads a channel when
 * the pager settles on it.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melnolin.OMApplication;
import com.melnolin.R;
import com.melnolin.adapter.RadioAdapter;
import com.melnolin.adapter.ViewPagerAdapter3;
import com.melnolin.datamodel.DmFileList;
import com.melnolin.datamodel.DmSongDetail;
import com.melnolin.framework.bcache.BCacheManager;
import com.melnolin.framework.bcache.BCacheScrollListener;
import com.melnolin.framework.bcache.CacheManagerProvider;
import com.melnolin.framework.bcache.ScrollCallback;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;

import java.util.ArrayList;
import java.util.List;

public class VCRadioMain extends LVCBase implements View.OnClickListener, AdapterView.OnItemClickListener, CacheManagerProvider, ScrollCallback, ItemClickListener {

	public static final String TAG = VCRadioMain.class.getSimpleName();
	/**
	 * Offset added to a channel index to form the source its loader reports and the type its
	 * adapter is tagged with; channel 2, for example, uses 24674.
	 */
	final int pageIdBase = 24672;
	ViewPager viewPager = null;
	ViewPagerAdapter3 pagerAdapter = null;
	DmSongDetail radioData = null;
	RadioGroup tabGroup = null;
	FrameLayout headerContainer = null, contentContainer = null;
	View loadingView = null, errorView = null;
	/**
	 * The six channel lists are parallel: entry i in each belongs to channel i, all are filled
	 * together in initChannelPages, and every lookup indexes them by the same page index.
	 */
	List<DmFileList> channelLoaders = null;
	List<RadioAdapter> channelAdapters = null;
	List<View> channelPlaceholders = null;
	List<View> channelRetryViews = null;
	List<View> channelContainers = null;
	List<View> channelLists = null;

	int currentPage = 0, pageCount = 0;
	/**
	 * One flag per channel, set after that channel's last load failed, which stops the pager from
	 * reloading it on settle until its retry view is tapped; allocated in initChannelPages.
	 */
	boolean[] pageLoaded = null;

	public VCRadioMain(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Shows the shared error view with only its reset button visible; the view is attached to
	 * headerContainer only when just inflated, and an existing one is reconfigured in place.
	 */
	private void showRetryView() {
		boolean toadd = true;
		if (errorView == null) {
			errorView = View.inflate(context, R.layout.radio_errorview, null);
			toadd = false;

		}
		errorView.findViewById(R.id.btn_reset).setVisibility(View.VISIBLE);
		errorView.findViewById(R.id.btn_reset).setOnClickListener(this);
		errorView.findViewById(R.id.mobile_container).setVisibility(View.INVISIBLE);
		if (toadd == false) {
			headerContainer.removeView(errorView);
			headerContainer.addView(errorView);
		}
	}

	/**
	 * Uses the same shared error view as showRetryView, but hides the reset button and shows the
	 * mobile-network panel whose button turns off the Wi-Fi-only setting.
	 */
	private void showWifiOnlyPrompt() {
		boolean toadd = true;
		if (errorView == null) {
			errorView = View.inflate(context, R.layout.radio_errorview, null);
			toadd = false;

		}
		errorView.findViewById(R.id.btn_reset).setVisibility(View.INVISIBLE);

		LinearLayout mobile_container = (LinearLayout) errorView.findViewById(R.id.mobile_container);
		mobile_container.setVisibility(View.VISIBLE);
		mobile_container.findViewById(R.id.btn_wifi).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_button2"));
		mobile_container.findViewById(R.id.btn_wifi).setOnClickListener(this);

		if (toadd == false) {
			headerContainer.removeView(errorView);
			headerContainer.addView(errorView);
		}
	}

	/**
	 * Detaches and forgets the error view, so the next show call inflates and attaches a fresh
	 * one.
	 */
	private void hideErrorView() {
		if (errorView != null) {
			headerContainer.removeView(errorView);
			errorView = null;
		}
	}

	/**
	 * With pageCount 0 nothing is created and the pager gets no adapter. Each page starts as a
	 * container holding only the loading placeholder; onDataChanged later swaps in the list or the
	 * retry view.
	 */
	private void initChannelPages() {
		if (pageCount > 0) {

			pageLoaded = new boolean[pageCount];

			for (int i = 0; i < pageCount; i++) {
				RadioButton button = (RadioButton) View.inflate(context, R.layout.rec_main_tab_button, null);
				button.setBackgroundDrawable(SkinResources.getSkinDrawable(context, "common_button", true));
				button.setGravity(Gravity.CENTER);
				// Tab ids start at 10001 so onItemAction and selectCurrentTab can map an id back
				// to a page: the third tab (i = 2) gets id 10003.
				button.setId(10001 + i);
				button.setOnClickListener(this);

				// The label is radiotypename with a fixed suffix removed; a null name becomes the
				// text "null" through the concatenation below.
				String temp = radioData.getSong(i).getValue("radiotypename");
				if (temp != null) {
					temp = temp.replace("频率", "");
				}
				button.setText("" + temp);
				button.setLayoutParams(new RadioGroup.LayoutParams(0, (int) context.getResources().getDimension(R.dimen.radio_tab_height), 1));
				tabGroup.addView(button);

				FrameLayout container = new FrameLayout(context);
				channelContainers.add(container);

				ListView list = (ListView) View.inflate(context, R.layout.rec_listview, null);
				channelLists.add(list);

				View holder = View.inflate(context, R.layout.loading_view, null);
				channelPlaceholders.add(holder);
				container.addView(holder);

				View retryView = View.inflate(context, R.layout.radio_errorview, null);
				// Retry ids start at 20001, apart from tab ids, and the whole view is its own
				// click target, so tapping anywhere on it retries that channel.
				retryView.setId(20001 + i);
				retryView.setOnClickListener(this);
				channelRetryViews.add(retryView);

				// Every requestLoad call for channel i passes pageIdBase + i as its second
				// argument, matching the source range that onDataChanged handles.
				DmFileList loader = new DmFileList("322", radioData.getSong(i).getValue("radiotypeid"), this);
				loader.setPageSize(100);
				loader.setListType(1);
				channelLoaders.add(loader);

				RadioAdapter adapter = new RadioAdapter(context, loader, pageIdBase + i);
				list.setAdapter(adapter);
				// Scroll events go to BCacheScrollListener with this as both cache provider and
				// scroll callback; the callback methods here are empty.
				list.setOnScrollListener(new BCacheScrollListener(this, this, adapter));
				channelAdapters.add(adapter);
			}

			// The tab for currentPage is checked before the pager gets its adapter, so the first
			// checked tab matches the stored page index.
			selectCurrentTab();
			pagerAdapter = new ViewPagerAdapter3(channelContainers);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(pageChangeListener);
		}
	}

	/**
	 * Out-of-range pages are ignored, so with no channels (pageCount 0) this does nothing.
	 */
	final void selectCurrentTab() {
		if (currentPage >= 0 && currentPage < pageCount)
			tabGroup.check(currentPage + 10001);
	}

	/**
	 * Tags every adapter with currentPage + pageIdBase, so all of them agree on which channel is
	 * visible.
	 */
	final void syncAdapterPage() {
		if (channelAdapters != null && channelAdapters.size() > 0)
			for (int i = 0; i < channelAdapters.size(); i++) {
				channelAdapters.get(i).setCurrentType(currentPage + pageIdBase);
			}
	}

	/**
	 * onPageSelected only records the index; the tab, the lazy load and the side menu are updated
	 * once scrolling goes idle.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int p) {
			if (p == ViewPager.SCROLL_STATE_IDLE) {
				selectCurrentTab();
				if (currentPage >= 0 && currentPage < pageLoaded.length && !pageLoaded[currentPage]) {
					syncAdapterPage();
					// An empty loader is fetched; one that already has rows only needs its adapter
					// refreshed, so no second request is made.
					if (channelLoaders.get(currentPage).getCount() <= 0) {
						channelLoaders.get(currentPage).requestLoad(1073741824, currentPage + pageIdBase);
					} else {
						channelAdapters.get(currentPage).notifyDataSetChanged();
					}
				}

				// The side menu is opened on the first page and closed on all others; onEvent
				// applies the same rule on entry.
				if (currentPage == 0) {
					SlidingMenuHelper.openMenu();
				} else {
					SlidingMenuHelper.closeMenu();
				}

			}
		}

		@Override
		public void onPageScrolled(int i, float p, int j) {

		}

		@Override
		public void onPageSelected(int p) {
			currentPage = p;

		}
	};

	@Override
	public BCacheManager getCacheManager() {
		return OMApplication.getInstance().getCacheManager();
	}

	@Override
	public void onDataChanged(int type, int source, int code) {
		// On success the catalogue builds the pages and at once loads the current channel; on
		// failure the loading view is replaced by the retry prompt.
		if (source == 0) {
			// 999901 signals a successful load
			if (code == DataModelListener.RET_SUCCESS) {
				radioData.updateCount();
				contentContainer.removeView(loadingView);
				pageCount = radioData.getCount();
				initChannelPages();
				syncAdapterPage();
				if (currentPage >= 0 && currentPage < channelLoaders.size()) {
					channelLoaders.get(currentPage).requestLoad(1073741824, currentPage + pageIdBase);
				}
			} else {
				contentContainer.removeView(loadingView);
				showRetryView();
			}

		} else if (pageIdBase <= source && source < pageCount + pageIdBase) {

			// Source pageIdBase + i maps back to page i; any source outside that range is ignored.
			int index = source - pageIdBase;

			if (code == DataModelListener.RET_SUCCESS) {
				// The placeholder and any list already present are removed before the list is
				// added, so repeated loads never add it twice; clearing the flag lets the pager
				// refresh this page again.
				channelLoaders.get(index).updateCount();
				pageLoaded[index] = false;
				((FrameLayout) channelContainers.get(index)).removeView(channelPlaceholders.get(index));
				((FrameLayout) channelContainers.get(index)).removeView(channelLists.get(index));
				((FrameLayout) channelContainers.get(index)).addView(channelLists.get(index));
				channelAdapters.get(index).notifyDataSetChanged();
			} else {
				// The failed page is flagged so settling on it does not reload, and
				// remove-then-add keeps a single copy of its retry view on top.
				pageLoaded[index] = true;
				((FrameLayout) channelContainers.get(index)).removeView(channelRetryViews.get(index));
				((FrameLayout) channelContainers.get(index)).addView(channelRetryViews.get(index));
			}
		}
	}

	@Override
	public void onItemAction(int type, String what, String message, AdapterView<?> av, View v, int position) {
		// Ids are checked in order: menu button, tab range, retry range, then the two error-view
		// buttons. A tab id maps to a page, e.g. 10002 selects page 1, and the pager listener does
		// the rest.
		int id = v.getId();
		if (id == R.id.top_left_bn) {
			SlidingMenuHelper.postMessageSeven();
		} else if (id >= 10001 && id < 10001 + pageCount) {
			viewPager.setCurrentItem(id - 10001);
		} else if (id >= 20001 && id < 20001 + pageCount) {
			// retry
			int index = id - 20001;
			((FrameLayout) channelContainers.get(index)).removeView(channelRetryViews.get(index));
			// The retry view is removed first so the page shows what lies beneath it while
			// loading; the page's flag stays set until onDataChanged reports the outcome.
			syncAdapterPage();
			if (channelLoaders.get(index).getCount() <= 0) {
				channelLoaders.get(index).requestLoad(1073741824, index + pageIdBase);
			} else {
				channelAdapters.get(index).notifyDataSetChanged();
			}
		} else if (id == R.id.btn_reset) {
			LogUtil.error(TAG, "点击了重试");
			// The loading view is removed before being added, so it is never attached twice, and
			// then the catalogue is requested again with source 0.
			hideErrorView();
			syncAdapterPage();
			contentContainer.removeView(loadingView);
			contentContainer.addView(loadingView);
			radioData.requestLoad(1073741824, 0);
		} else if (id == R.id.btn_wifi) {
			// Continuing on mobile data clears the Wi-Fi-only setting in PrefsStore, then reloads
			// the catalogue the same way as reset.
			PrefsStore.getInstance().putBoolean("setting_onlywifi", false);
			hideErrorView();
			contentContainer.removeView(loadingView);
			contentContainer.addView(loadingView);
			radioData.requestLoad(1073741824, 0);
		}
	}

	@Override
	public void onListScrollState(AbsListView view, int scrollState) {

	}

	@Override
	public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onEvent(UIEvent event) {
		// Only events for this view are handled: code 8 prepares the loading view, code 9 logs the
		// page view and starts the catalogue load if needed, and code 13 reopens the side menu.
		switch (event.type) {
		case R.id.VCRadioMain:
			switch (event.code) {
			case 8:
				LogUtil.debug(TAG, "VC准备进入");
				if (loadingView == null) {
					loadingView = View.inflate(context, R.layout.loading_view, null);
				}
				break;
			case 9:
				LogUtil.debug(TAG, "VC已经进入");
				Tool_Log.getInstance().logPageView("4");

				// The catalogue is fetched only while empty, so re-entering after a successful
				// load keeps the existing pages.
				if (radioData.getCount() <= 0) {
					contentContainer.removeView(loadingView);
					contentContainer.addView(loadingView);

					// network type 4 is Wi-Fi
					if (PrefsStore.getInstance().getBoolean("setting_onlywifi") && NetworkMonitor.networkType != 4) {
						showWifiOnlyPrompt();
					} else {
						radioData.requestLoad(1073741824, 0);
					}
				}
				if (currentPage == 0) {
					SlidingMenuHelper.openMenu();
				} else {
					SlidingMenuHelper.closeMenu();
				}
				break;

			case 13:
				LogUtil.debug(TAG, "VC已经退出");
				SlidingMenuHelper.openMenu();
				break;
			}
			break;
		}
	}

	/**
	 * Re-applies skin colours and drawables to the title bar and every tab; it runs at init and at
	 * release.
	 */
	public void applyTheme() {
		this.setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
		this.findViewById(R.id.rec_title).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
		this.findViewById(R.id.title_bg).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));
		this.findViewById(R.id.top_left_bn).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_menu"));
		this.findViewById(R.id.divide).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));

		if (tabGroup != null && tabGroup.getChildCount() > 0) {
			for (int i = 0; i < tabGroup.getChildCount(); i++) {
				((RadioButton) tabGroup.getChildAt(i)).setBackgroundDrawable(SkinResources.getSkinDrawable(context, "common_button", true));
			}
		}
	}

	@Override
	public void init() {
		super.init();
		applyTheme();
		findViewById(R.id.top_left_bn).setOnClickListener(this);
		headerContainer = (FrameLayout) findViewById(R.id.header_container);
		contentContainer = (FrameLayout) findViewById(R.id.content_container);

		tabGroup = (RadioGroup) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.pager);
		// The catalogue is always requested with 0 as the second argument, which is the source the
		// catalogue branch of onDataChanged expects.
		radioData = new DmSongDetail("122", "00", this);
		radioData.setType(1);

		// Created empty here and filled only by initChannelPages.
		channelLists = new ArrayList<View>();
		channelLoaders = new ArrayList<DmFileList>();
		channelPlaceholders = new ArrayList<View>();
		channelContainers = new ArrayList<View>();
		channelRetryViews = new ArrayList<View>();
		channelAdapters = new ArrayList<RadioAdapter>();
	}

	@Override
	public void release() {
		applyTheme();
	}

	@Override
	public void onClick(View v) {
		// Clicks are routed through Tool_MonkeyClick with this as the listener; the ids handled in
		// onItemAction are those of views given this click listener.
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Tool_MonkeyClick.getInstance().onClick(0, "item", null, parent, view, position, this);
	}

}
