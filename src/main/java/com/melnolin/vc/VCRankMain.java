/*
 * Shows a ranking list backed by rankData, a DmSongDetail model that reports its loads to
 * onDataChanged. The adapter exists only while the screen is shown: event 9 creates a fresh
 * RankAdapter and starts a load, and event 13 clears it, re-adds the loading footer and installs
 * an empty adapter. Scrolling records the first visible row, and the first successful load after
 * entry scrolls back to it. Clicks on the menu, header, rows and error buttons go through
 * Tool_MonkeyClick to onItemAction, which opens a rank detail screen or retries the load.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melnolin.R;
import com.melnolin.adapter.RankAdapter;
import com.melnolin.datamodel.DmSongDetail;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;

public class VCRankMain extends LVCBase implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ItemClickListener {

	public static final String TAG = VCRankMain.class.getSimpleName();
	private ListView rankList = null;

	View footerView = null;
	RankAdapter rankAdapter = null;
	private DmSongDetail rankData;
	/**
	 * Set on each entry and cleared after the first successful load, so the saved position is
	 * restored once per visit, not on every load.
	 */
	boolean needsScrollRestore = true;
	/**
	 * First visible row recorded while the user scrolls; -1 until then.
	 */
	int savedPosition = -1;
	/**
	 * True while no loading footer is attached, so addFooter never adds a second one.
	 */
	boolean footerRemoved = true;
	FrameLayout headerContainer = null;
	View errorView = null;
	boolean wifiOnly = false;
	/**
	 * Latest scroll state, used by onScroll to record positions only during user scrolling.
	 */
	int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	public VCRankMain(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/**
	 * Marks the footer as removed while keeping the old reference; addFooter inflates a new one
	 * next time.
	 */
	private void removeFooter() {
		if (footerView != null) {
			footerRemoved = true;
			rankList.removeFooterView(footerView);
		}

	}

	private void addFooter() {
		if (footerRemoved == true) {

			footerRemoved = false;

			footerView = View.inflate(context, R.layout.loading_view, null);
			rankList.addFooterView(footerView);

		}
	}

	/**
	 * Installs an adapter built with a null model, leaving the list empty while the screen is
	 * hidden.
	 */
	private void resetAdapter() {
		if (rankList != null) {
			rankList.setAdapter(new RankAdapter(context, null));
		}
	}

	/**
	 * Shows the shared error view with only the reset button; it is attached only when freshly
	 * inflated, and an existing one is reconfigured in place.
	 */
	private void showErrorView() {
		boolean toadd = true;
		if (errorView == null) {
			errorView = View.inflate(context, R.layout.radio_errorview, null);
			toadd = false;

		}
		errorView.findViewById(R.id.btn_reset).setVisibility(View.VISIBLE);
		errorView.findViewById(R.id.btn_reset).setOnClickListener(this);
		errorView.findViewById(R.id.mobile_container).setVisibility(View.INVISIBLE);
		if (toadd == false) {
			headerContainer.addView(errorView);
		}
	}

	/**
	 * Reuses the same error view, but shows the mobile-network panel instead of the reset button.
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
			headerContainer.addView(errorView);
		}
	}

	private void hideErrorView() {
		if (errorView != null) {
			headerContainer.removeView(errorView);
			errorView = null;
		}
	}

	public void applyTheme() {
		this.setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
		this.findViewById(R.id.rank_title_container).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
		this.findViewById(R.id.rank_title_bg).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));
		this.findViewById(R.id.rank_menu_btn).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_menu"));
		this.findViewById(R.id.rank_title_split).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
	}

	@Override
	public void onDataChanged(int type, int source, int code) {
		// Results that arrive while no adapter is set, before entry or after exit, are ignored.
		if (rankAdapter != null) {
			// 999901 signals a successful load
			if (code == DataModelListener.RET_SUCCESS) {
				// The loading footer is dropped once the model reports its end, before the count
				// is refreshed for the adapter.
				if (rankData.isEndReached()) {
					removeFooter();
				}

				rankData.updateCount();
				rankAdapter.notifyDataSetChanged();

				if (needsScrollRestore && savedPosition >= -1) {
					needsScrollRestore = false;
					rankList.setSelection(savedPosition);
				}

			} else if (type == 1073741824) {
				// Failures show the reset prompt only when type equals the value every requestLoad
				// call in this class passes; other failures leave the screen unchanged.
				showErrorView();
			}
		}

	}

	@Override
	public void onItemAction(int type, String what, String message, AdapterView<?> av, View v, int position) {
		int id = v.getId();
		// Row clicks arrive with what set to item and a position already shifted past the header,
		// so rankData.getSong(position) is the tapped entry.
		if (id == R.id.rank_menu_btn) {
			SlidingMenuHelper.postMessageSeven();
		} else if (what != null && "item".equals(what)) {
			SlidingMenuHelper.postUiMessage(1, R.id.VCRankSong, null, null, rankData.getSong(position), R.id.id_main_panel);
		} else if (id == R.id.btn_reset) {
			hideErrorView();
			rankData.requestLoad(1073741824, 0);
		} else if (id == R.id.btn_wifi) {
			PrefsStore.getInstance().putBoolean("setting_onlywifi", false);
			hideErrorView();
			rankData.requestLoad(1073741824, 0);
		} else if (id == R.id.rank_header) {
			LogUtil.error(TAG, "点击了头部");
			// The header opens the same detail screen as a row, but from a fixed record with
			// position -1 instead of a song from rankData.
			DbTable item = new DbTable("inforank");
			item.setValue("rankid", "56f397a1");
			item.setValue("rankname", "示例综合排行榜");
			item.setValue("description", "提供最权威的热歌榜榜单");
			item.setValue("position", "-1");

			SlidingMenuHelper.postUiMessage(1, R.id.VCRankSong, null, null, item, R.id.id_main_panel);
		}

	}

	@Override
	public void onEvent(UIEvent event) {
		switch (event.type) {
		case R.id.VCRankMain:
			switch (event.code) {
			case 8:
				LogUtil.debug(TAG, "VC准备进入");
				// The Wi-Fi-only flag is read once here and reused by code 9; the reset and Wi-Fi
				// buttons then load without checking it.
				wifiOnly = PrefsStore.getInstance().getBoolean("setting_onlywifi");
				// network type 4 is Wi-Fi
				if (wifiOnly && NetworkMonitor.networkType != 4) {
					showWifiOnlyPrompt();
				}
				break;
			case 9:
				LogUtil.debug(TAG, "VC已经进入");
				Tool_Log.getInstance().logPageView("2");
				// Each entry builds a new adapter over rankData and re-arms scroll restore; the
				// load is skipped while the Wi-Fi prompt is showing.
				needsScrollRestore = true;
				rankAdapter = new RankAdapter(context, rankData);
				rankList.setAdapter(rankAdapter);
				if (wifiOnly && NetworkMonitor.networkType != 4) {
					break;
				}
				rankData.requestLoad(1073741824, 0);
				break;

			case 13:
				LogUtil.debug(TAG, "VC已经退出");
				// Exit restores the loading footer and drops the adapter, so the next entry starts
				// from a loading state.
				addFooter();
				if (rankAdapter != null) {
					rankAdapter.clear();
					rankAdapter = null;
				}
				resetAdapter();
				break;
			case 14:
				if (rankAdapter != null)
					rankAdapter.notifyDataSetChanged();
				break;
			}
			break;
		}
	}

	@Override
	public void init() {
		super.init();
		applyTheme();
		findViewById(R.id.rank_menu_btn).setOnClickListener(this);
		headerContainer = (FrameLayout) findViewById(R.id.rank_header_container);
		rankList = (ListView) findViewById(R.id.rank_list);
		// The loading footer and the clickable header are attached here, before event 9 sets the
		// first adapter.
		addFooter();

		View header = View.inflate(context, R.layout.rank_header, null);
		header.setOnClickListener(this);
		rankList.addHeaderView(header);
		rankList.setOnItemClickListener(this);
		rankList.setOnScrollListener(this);
		rankData = new DmSongDetail("106", "00", this);

	}

	@Override
	public void release() {
		applyTheme();
	}

	@Override
	public void onClick(View v) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracting the header count turns a list position into a model index: with one header,
		// list position 1 is song 0.
		Tool_MonkeyClick.getInstance().onClick(0, "item", null, parent, view, position - rankList.getHeaderViewsCount(), this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only scrolls in the touch or fling state update savedPosition, so callbacks fired while
		// idle leave it unchanged.
		if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			savedPosition = firstVisibleItem;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;

	}
}
