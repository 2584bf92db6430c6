/*
 * Shows a paged list of songs backed by a DmFileList, with a footer row for loading more, an
 * overlay for network and Wi-Fi-only hints, and buttons for back, play all and edit. init finds
 * the views, adds the footer and creates the loader with pages of 30. The list is filled only when
 * onEvent receives code 9, which builds the adapter and either requests the first page or shows
 * the Wi-Fi setting hint. The scroll callbacks request the next page when scrolling stops at the
 * end, up to 90 rows, and onDataChanged refreshes the list and drops the footer once no more pages
 * will come. Clicks pass through Tool_MonkeyClick into onItemAction, and code 13 clears the
 * adapter and restores the footer for the next visit.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melnolin.OMApplication;
import com.melnolin.R;
import com.melnolin.adapter.SelectableSongAdapter;
import com.melnolin.datamodel.DmFileList;
import com.melnolin.framework.bcache.BCacheManager;
import com.melnolin.framework.bcache.BCacheScrollListener;
import com.melnolin.framework.bcache.CacheManagerProvider;
import com.melnolin.framework.bcache.ScrollCallback;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.xlistview.AccordionListView;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.Tool_PlayCtrl;

public class VCRecSingles extends LVCBase implements View.OnClickListener,
		AdapterView.OnItemClickListener, CacheManagerProvider, ScrollCallback, ItemClickListener {
	public static final String TAG = VCRecSingles.class.getSimpleName();

	/**
	 * Layer that the network and Wi-Fi hints are added to and removed from; it is assigned in
	 * init.
	 */
	FrameLayout overlayContainer = null;
	private AccordionListView listView = null;
	// 适配器
	SelectableSongAdapter listAdapter = null;
	// 数据提供对象
	DmFileList dataLoader = null;
	// 加载下一页控件
	View footerView = null;
	// 上次ui显示的位置，用于恢复
	int scrollPosition = -1;
	// footerview是否被添加到table里面
	boolean footerDetached = true;
	// 网络不可用占位符
	View wifiHintView = null;
	// 首次加载过滤
	boolean firstLoad = true;

	public VCRecSingles(Context c) {
		super(c);
		setOrientation(VERTICAL);
	}

	/**
	 * Puts an adapter with a null data source on the list, so after teardown the list no longer
	 * reads from dataLoader; code 13 calls it after clearing the live adapter.
	 */
	private void resetAdapter() {
		if (listView != null) {
			listView.setAdapter(new SelectableSongAdapter(context, listView,
					null));
		}
	}

	// 移除底部的footer
	private void removeFooter() {
		if (footerView != null) {
			// The flag is set before removal so that a later addFooter inflates and attaches a
			// fresh footer.
			footerDetached = true;
			listView.removeFooterView(footerView);
		}
	}

	// 给table添加footerview
	private void addFooter() {
		if (footerDetached) {
			// This only runs while the footer is detached, so repeated calls never stack footers;
			// each call inflates a new view instead of reusing the removed one.
			footerDetached = false;
			footerView = View.inflate(context, R.layout.rec_cell_footer, null);
			listView.addFooterView(footerView);
		}
	}

	private void showNetworkHint() {
		// Reuses the shared hint view if it already exists and switches it to show only the retry
		// text. The view is added to the overlay only when it was just inflated, which avoids
		// adding it twice.
		boolean added = true;
		if (wifiHintView == null) {
			added = false;
			wifiHintView = View.inflate(context, R.layout.ps_cell_status, null);
		}
		wifiHintView.findViewById(R.id.psStatusCellOptText).setVisibility(
				View.VISIBLE);
		wifiHintView.findViewById(R.id.psStatusCellOptText).setOnClickListener(
				this);
		wifiHintView.findViewById(R.id.psWifiWrapper)
				.setVisibility(View.INVISIBLE);
		if (!added) {
			overlayContainer.addView(wifiHintView);
		}
	}

	/**
	 * 显示开启流量浏览hint
	 */
	private void showWifiSettingHint() {
		// Uses the same shared view as showNetworkHint in the opposite mode: the retry text is
		// hidden and the open-Wi-Fi button is skinned and wired to onClick.
		boolean added = true;
		if (wifiHintView == null) {
			added = false;
			wifiHintView = View.inflate(context, R.layout.ps_cell_status, null);
		}
		wifiHintView.findViewById(R.id.psStatusCellOptText).setVisibility(
				View.INVISIBLE);
		LinearLayout wrapper = (LinearLayout) wifiHintView.findViewById(R.id.psWifiWrapper);
		wrapper.setVisibility(View.VISIBLE);
		wrapper.findViewById(R.id.psOpenWifiButton).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context,
						"selector_common_button2"));
		wrapper.findViewById(R.id.psOpenWifiButton).setOnClickListener(this);
		if (!added) {
			overlayContainer.addView(wifiHintView);
		}
	}

	private void hideWifiHint() {
		// Dropping the reference makes the next show call inflate and add a new view.
		if (wifiHintView != null) {
			overlayContainer.removeView(wifiHintView);
			wifiHintView = null;
		}
	}

	@Override
	public BCacheManager getCacheManager() {
		// Supplies the application-wide cache to the BCacheScrollListener that code 9 creates with
		// this object as its provider.
		return OMApplication.getInstance().getCacheManager();
	}

	@Override
	public void onDataChanged(int tid, int requestCode, int errorCode) {
		// Callbacks that arrive before code 9 or after code 13 find no adapter and do nothing.
		if (listAdapter != null) {
			if (errorCode == DataModelListener.RET_SUCCESS) {
				hideWifiHint();
				// The loader's count is refreshed before the end checks below read it.
				dataLoader.updateCount();
				// With a page size of 30, the 90-row cap is reached after three pages; either
				// condition removes the footer so no further load is offered.
				if (dataLoader.isEndReached()
						|| dataLoader.getCount() >= 90) {
					removeFooter();
				}
				listAdapter.resetChecked();
				listAdapter.notifyDataSetChanged();
				// The saved position is restored only on the first successful load after code 8
				// re-arms firstLoad; later pages leave the scroll position alone.
				if (firstLoad) {
					firstLoad = false;
					if (scrollPosition >= 0) {
						listView.setSelection(scrollPosition);
					}
				}
			} else {
				// Only a failed request with this tid shows the retry hint. The initial load and
				// the retries use this tid, while next-page loads use 536870912.
				if (tid == 1073741824) {
					showNetworkHint();
				}
			}
		}
	}

	@Override
	public void onItemAction(int row, String vt, String vi,
			AdapterView<?> parent, View v, int position) {
		int id = v.getId();
		if (id == R.id.vrsFinger) {
			SlidingMenuHelper.postUiMessage(
					2, -1, null, null, null,
					R.id.id_main_panel);
		} else if (vt != null && "item".equals(vt)) {
			LogUtil.error(TAG, "\u5355\u51fb\u4e86Item:" + position);
			if (listAdapter != null && dataLoader != null) {
				DbTable table = (DbTable) listAdapter.getItem(position);
				if (table != null) {
					// A row is playable only when its status is exactly "1"; otherwise a toast is
					// shown, the row is logged, and the playlist is left unchanged.
					if (!"1".equals(table.getValue("status"))) {
						Tool_Dialog.getInstance().showToast("\u65e0\u7248\u6743");
						Tool_Log.getInstance().logSongShare(table);
					} else {
						// The whole loaded list becomes the playlist, starting at the tapped
						// position.
						Tool_PlayCtrl.getInstance().setPlayList(dataLoader.getSubItems(),
								position);
					}
				}
			}
		} else if (id == R.id.vrsPlayAll) {
			LogUtil.error(TAG, "\u5355\u51fb\u4e86<\u64ad\u653e\u5168\u90e8>");
			if (listAdapter != null && dataLoader != null) {
				// Play all checks only the first row's status; if that row passes, the full list
				// is played from index 0.
				DbTable table = (DbTable) listAdapter.getItem(0);
				if (table != null) {
					if (!"1".equals(table.getValue("status"))) {
						Tool_Dialog.getInstance().showToast("\u65e0\u7248\u6743");
						Tool_Log.getInstance().logSongShare(table);
					} else {
						Tool_PlayCtrl.getInstance().setPlayList(dataLoader.getSubItems(),
								0);
					}
				}
			}
		} else if (id == R.id.vrsEdit) {
			LogUtil.error(TAG, "\u5355\u51fb\u4e86<\u7f16\u8f91>");
			// dataLoader is handed to the edit page inside the posted message.
			SlidingMenuHelper.postUiMessage(
					1,
					R.id.VCCommonEdit, null, null,
					dataLoader, R.id.id_main_panel);
		} else if (id == R.id.psStatusCellOptText) {
			// The hint is removed before the reload, so a reload that fails can show it again.
			hideWifiHint();
			dataLoader.requestLoad(
					1073741824, 0);
		} else if (id == R.id.psOpenWifiButton) {
			// Clears the Wi-Fi-only preference that code 9 checks, so this visit and later ones
			// load without the hint.
			PrefsStore.getInstance().putBoolean(
					"setting_onlywifi", false);
			hideWifiHint();
			dataLoader.requestLoad(
					1073741824, 0);
		}
	}

	// list当前的滚动状态
	int scrollState = 0;
	/**
	 * Holds i + i1 - 1, as computed in onListScroll.
	 */
	int lastVisibleIndex;

	@Override
	public void onListScrollState(AbsListView absListView, int i) {
		// The next page is requested only when the new state is 0 (idle in AbsListView), more
		// pages exist, fewer than 90 rows are loaded, and lastVisibleIndex equals the adapter's
		// count.
		scrollState = i;
		if (dataLoader != null && listAdapter != null) {
			if (!dataLoader.isEndReached()
					&& lastVisibleIndex == listAdapter.getCount() && i == 0) {
				if (dataLoader.getCount() < 90) {
					dataLoader.requestLoad(
							536870912, 0);
				}
			}
		}
	}

	@Override
	public void onListScroll(AbsListView absListView, int i, int i1, int i2) {
		// 滚动状态scrollVertical或者fling,需要保存
		if (scrollState == 2 || scrollState == 1) {
			scrollPosition = i;
		}
		// For example, i = 20 and i1 = 11 give 30, which matches an adapter count of 30 and
		// triggers the next page when scrolling stops.
		lastVisibleIndex = i + i1 - 1;
	}

	/*
	 * 注入事件处理流程
	 */
	@Override
	public void onEvent(UIEvent event) {
		// Type 10015 clears the selection and redraws only if something was selected; type
		// R.id.VCRecSingles carries the numbered codes below.
		switch (event.type) {
		case 10015:
			if (listAdapter != null && listAdapter.clearSelection()) {
				listAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.VCRecSingles:
			switch (event.code) {
			case 8:
				LogUtil.debug(TAG, "VC\u51c6\u5907\u8fdb\u5165");
				// Re-arms the one-time scroll restore in onDataChanged.
				firstLoad = true;
				SlidingMenuHelper.openMenu();
				break;
			case 9:
				LogUtil.debug(TAG, "VC\u5df2\u7ecf\u8fdb\u5165");
				// 输出log
				Tool_Log.getInstance().logPageView("1.1");
				// A new adapter is built on every code 9 because code 13 discards it; this object
				// is passed as both the cache provider and the scroll callback.
				listAdapter = new SelectableSongAdapter(context,
						listView, dataLoader);
				listView.setOnScrollListener(new BCacheScrollListener(
						this, this, listAdapter));
				listAdapter.resetChecked();
				listView.setAdapter(listAdapter);
				if (PrefsStore
						.getInstance()
						.getBoolean("setting_onlywifi")
						&& NetworkMonitor.networkType != 4) {
					// 只有wifi并且当前网络不是wifi 弹出提示
					showWifiSettingHint();
				} else {
					dataLoader.requestLoad(
							1073741824, 0);
				}
				break;
			case 12:
				LogUtil.debug(TAG, "VC\u51c6\u5907\u9000\u51fa");
				break;
			case 13:
				LogUtil.debug(TAG, "VC\u5df2\u7ecf\u9000\u51fa");
				// Prepares for the next visit: removes the hint, re-adds the footer if the last
				// page had removed it, and clears the adapter before replacing it with an empty
				// one.
				hideWifiHint();
				addFooter();
				if (listAdapter != null) {
					listAdapter.clear();
					listAdapter = null;
				}
				resetAdapter();
				break;
			}
			break;
		}
	}

	/**
	 * Looks up every color and drawable by name in SkinResources through findViewById, so the
	 * views must exist first; init calls it after super.init, and release calls it again.
	 */
	public void applySkin() {
		// 1.背景
		setBackgroundColor(SkinResources.getColor(context,
				"rec_main_bg_color"));
		// 2.title
		findViewById(R.id.rec_title_container).setBackgroundColor(
				SkinResources.getColor(context,
						"rec_main_title_bg_color"));
		findViewById(R.id.vrsTitleBg).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context,
						"common_title_bg"));
		findViewById(R.id.vrsFinger).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context,
						"common_back"));
		findViewById(R.id.vrsSplit).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context,
						"common_splitline"));
		// 3.操作按钮
		findViewById(R.id.vrsPlayAll).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context,
						"selector_common_utilbar"));
		findViewById(R.id.vrsEdit).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context,
						"selector_common_utilbar"));
		findViewById(R.id.vrsPlayAllIcon).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context,
						"common_button_playall"));
		findViewById(R.id.vrsEditIcon).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context,
						"common_button_batdeal"));
	}

	@Override
	public void init() {
		super.init();
		applySkin();
		//set event listener
		findViewById(R.id.vrsFinger).setOnClickListener(
				this);
		findViewById(R.id.vrsPlayAll).setOnClickListener(
				this);
		findViewById(R.id.vrsEdit).setOnClickListener(
				this);

		// listView must be assigned before addFooter, which attaches the footer to it.
		overlayContainer = (FrameLayout) findViewById(R.id.vrsOverlayLayer);
		listView = (AccordionListView) findViewById(R.id.vrsListView);
		addFooter();

		listView.setOnItemClickListener(this);

		// The loader reports back through onDataChanged; requests are made only from code 9, the
		// retry buttons and the scroll callback.
		dataLoader = new DmFileList("351", "00", this);
		dataLoader.setPageSize(30);
		dataLoader.setLoaded(true);
	}

	@Override
	public void release() {
		// Only reapplies the skin; the list data is torn down by code 13 instead.
		applySkin();
	}

	@Override
	public void onClick(View view) {
		// Every button click is forwarded with a null vt and position -1, so onItemAction tells
		// the buttons apart by view id.
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row clicks carry vt "item" and the list position, which is the tag onItemAction matches
		// before it checks the remaining ids.
		Tool_MonkeyClick.getInstance().onClick(0, "item", null, parent, view, position, this);

	}
}
