/*
 * Shows a paged list of artists under a header with three category buttons, for one of three modes
 * chosen by setMode. init builds the header, footer and SearchModel; setMode must follow it, since
 * it fills the model's search params, attaches a new SingerAdapter and scroll listener, and starts
 * the first load. The model reports back through onDataChanged, and scrolling to the footer asks
 * for another page until 100 items are reached. Clicks are handed to Tool_MonkeyClick with this
 * view, and onItemAction sorts them by view id. One overlay view is shared by the retry prompt and
 * the network prompt.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnolin.OMApplication;
import com.melnolin.R;
import com.melnolin.adapter.SingerAdapter;
import com.melnolin.datamodel.SearchModel;
import com.melnolin.framework.bcache.BCacheManager;
import com.melnolin.framework.bcache.BCacheScrollListener;
import com.melnolin.framework.bcache.CacheManagerProvider;
import com.melnolin.framework.bcache.ScrollCallback;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;

/*
 * 华/欧/日 歌手
 */
public class VCArtistHOR extends LVCBase implements View.OnClickListener,
		AdapterView.OnItemClickListener, CacheManagerProvider, ScrollCallback,
		ItemClickListener {
	public static final String TAG = VCArtistHOR.class.getSimpleName();

	/**
	 * Adds the button's offset to the mode, so each mode and button pair gives its own value from
	 * 0 to 8; for example mode 1 with the first button (offset 6) sends 7, and mode 2 with the
	 * third (offset 3) sends 5.
	 */
	private void sendCategoryMessage(int categoryIndex) {
		if ((mode == 0) || (mode == 1) || (mode == 2)) {
			SlidingMenuHelper.postUiMessage(1,
					R.id.VCArtistList, null, null, (mode
							+ categoryIndex),
					R.id.id_main_panel);
		}
	}

	int lastVisibleIndex;
	private ListView listView = null;
	TextView titleView = null;
	TextView subtitleView = null;
	TextView infoView = null;
	Button buttonFirst = null;
	Button buttonSecond = null;
	Button buttonThird = null;
	int mode = 0;
	SearchModel searchModel = null;
	SingerAdapter adapter = null;
	View footerView = null;
	boolean footerHidden = true;
	int lastScrollPosition = -1;
	FrameLayout container = null;
	View overlayView = null;

	/**
	 * Sets the flag but keeps footerView, so a later showFooter inflates a fresh footer rather
	 * than reusing this one.
	 */
	private void hideFooter() {
		if (footerView != null) {
			footerHidden = true;
			listView.removeFooterView(footerView);
		}
	}

	/**
	 * The flag keeps the footer from being added twice; it starts true, so the first call from
	 * init always adds one.
	 */
	private void showFooter() {
		if (footerHidden) {
			footerHidden = false;
			footerView = View.inflate(context, R.layout.layout_footer, null);
			listView.addFooterView(footerView);
		}
	}

	/**
	 * Shares overlayView with showSkinOverlay: if the other prompt is already up, it is switched
	 * to the retry button in place instead of adding a second overlay.
	 */
	private void showOverlay() {
		boolean bExist = true;
		if (overlayView == null) {
			overlayView = View.inflate(context, R.layout.list_footer_2, null);
			bExist = false;
		}
		overlayView.findViewById(R.id.button_retry).setVisibility(
				View.VISIBLE);
		overlayView.findViewById(R.id.button_retry).setOnClickListener(
				this);
		overlayView.findViewById(R.id.layout_wifi_warning).setVisibility(
				View.INVISIBLE);
		if (!bExist) {
			container.addView(overlayView);
		}
	}
	
	
	/**
	 * Same overlay as showOverlay, but with the retry button hidden and the network warning shown;
	 * its continue button is styled from the current skin.
	 */
	private void showSkinOverlay() {
		boolean bExist = true;
		if (overlayView == null) {
			overlayView = View.inflate(context, R.layout.list_footer_2, null);
			bExist = false;
		}
		overlayView.findViewById(R.id.button_retry).setVisibility(
				View.INVISIBLE);
		LinearLayout wifiLayout = (LinearLayout) overlayView
				.findViewById(R.id.layout_wifi_warning);
		wifiLayout.setVisibility(View.VISIBLE);
		wifiLayout.findViewById(R.id.button_continue).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context,"selector_common_button2"));
		wifiLayout.findViewById(R.id.button_continue).setOnClickListener(
				this);
		if (!bExist) {
			container.addView(overlayView);
		}
	}


	/**
	 * Nulling the field makes the next show call inflate and add a new overlay.
	 */
	private void removeOverlay() {
		if (overlayView != null) {
			container.removeView(overlayView);
			overlayView = null;
		}
	}

	public VCArtistHOR(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public BCacheManager getCacheManager() {
		return OMApplication.getInstance().getCacheManager();
	}

	@Override
	public void onDataChanged(int triggerType, int loadDirection, int code) {
		if (adapter == null) {
			return;
		}
		if (code == DataModelListener.RET_SUCCESS) {
			searchModel.updateTotalCount();
			if (searchModel.isEndReached() || (searchModel.getTotalCount() >= 100)) {
				hideFooter();
			}
			adapter.notifyDataSetChanged();
		} else if (triggerType == 1073741824) {
			showOverlay();
		}
	}

	@Override
	public void onItemAction(int actionType, String actionStringID,
			String actionStringValue, AdapterView<?> adapterView, View view,
			int position) {
		// Header buttons arrive with a null action id, so they are matched by view id. Row clicks
		// carry "item" and a position already shifted past the header.
		if (view.getId() == R.id.layout_item_1) {
			sendCategoryMessage(6);
		} else if (view.getId() == R.id.layout_item_2) {
			sendCategoryMessage(0);
		} else if (view.getId() == R.id.layout_item_3) {
			sendCategoryMessage(3);
		} else if (actionStringID != null && "item".equals(actionStringID)) {
			Object clickedItem = searchModel.getItem(position);
			SlidingMenuHelper.postUiMessage(1,
					R.id.VCRecArtistDetail, null, null,
					clickedItem,
					R.id.id_main_panel);
		} else if (view.getId() == R.id.button_retry) {
			removeOverlay();
			searchModel.requestLoad(1073741824, 0);
		} else if (view.getId() == R.id.button_continue) {
			// Clearing the wifi-only setting lets later setMode calls load on any network, not
			// just this one.
			PrefsStore.getInstance().putBoolean("setting_onlywifi", false);
			removeOverlay();
			searchModel.requestLoad(1073741824, 0);
		}
	}

	int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	@Override
	public void onListScrollState(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// lastVisibleIndex counts the header and footer if the listener passes ListView positions.
		// With one header, 20 items and the footer, the footer sits at 21, so the next page is
		// requested when 21 - 1 equals the count of 20. Once the footer is hidden, that position
		// no longer exists and no more pages are requested.
		if (adapter != null && searchModel != null && lastVisibleIndex-1 == adapter.getCount()) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&searchModel.getTotalCount()<100) {
				searchModel.requestLoad(536870912, 0);
			}
		}
	}

	@Override
	public void onListScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Records the first visible row only while the user drags or flings, not during scrolls
		// set by code.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			lastScrollPosition = firstVisibleItem;
		}
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	public void setInfo(String textHead, String textTagName, String textInfo) {
		// Joining with "" turns a null argument into the text "null" instead of throwing.
		titleView.setText("" + textHead);
		subtitleView.setText("" + textTagName);
		infoView.setText("" + textInfo);
	}

	public void setButtonBackgrounds(int resIdFirst, int resIdSecond,
			int resIdThird) {
		buttonFirst.setBackgroundResource(resIdFirst);
		buttonSecond.setBackgroundResource(resIdSecond);
		buttonThird.setBackgroundResource(resIdThird);
	}

	public void resetAdapter() {
		// Shows the footer again for the next list, then swaps in an adapter with no model, so old
		// rows vanish and onDataChanged ignores late results.
		showFooter();
		if (adapter != null) {
			adapter.clear();
			adapter = null;
		}
		listView.setAdapter(new SingerAdapter(getContext(),null));
	}
	
	@Override
	public void init() {
		super.init();
		container = (FrameLayout) findViewById(R.id.container);
		listView = (ListView) findViewById(R.id.listview_artist);

		// The header and footer go in before any adapter is set, which older Android versions
		// require for ListView.
		View headerView = View.inflate(context, R.layout.header_list_artist, null);
		listView.addHeaderView(headerView);
		showFooter();
		titleView = (TextView) headerView.findViewById(R.id.textView_title);
		subtitleView = (TextView) headerView
				.findViewById(R.id.textView_title_en);
		infoView = (TextView) headerView.findViewById(R.id.textView_info);
		buttonFirst = (Button) headerView.findViewById(R.id.layout_item_1);
		buttonFirst.setOnClickListener(this);
		buttonSecond = (Button) headerView.findViewById(R.id.layout_item_2);
		buttonSecond.setOnClickListener(this);
		buttonThird = (Button) headerView.findViewById(R.id.layout_item_3);
		buttonThird.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		searchModel = new SearchModel("102", "00", this);
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Each mode differs only in the location param and the button icons; a mode other than 0
		// to 2 still resets and loads with the previous params.
		searchModel.resetSearch();
		if (mode == 0) {
			Tool_Log.getInstance().logPageView("3.1");
			searchModel.putParam("singer", "00");
			searchModel.putParam("location", "05");
			searchModel.putParam("style", "00");
			setButtonBackgrounds(R.drawable.icon_rec_category_list_choir_normal,
					R.drawable.icon_rec_category_list_male_normal,
					R.drawable.icon_rec_category_list_female_normal);
		} else if (mode == 1) {
			Tool_Log.getInstance().logPageView("3.2");
			searchModel.putParam("singer", "00");
			searchModel.putParam("location", "04");
			searchModel.putParam("style", "00");
			setButtonBackgrounds(R.drawable.icon_rec_category_list_choir2_normal,
					R.drawable.icon_rec_category_list_male2_normal,
					R.drawable.icon_rec_category_list_female2_normal);
		} else if (mode == 2) {
			Tool_Log.getInstance().logPageView("3.3");
			searchModel.putParam("singer", "00");
			searchModel.putParam("location", "03");
			searchModel.putParam("style", "00");
			setButtonBackgrounds(R.drawable.icon_rec_category_list_choir3_normal,
					R.drawable.icon_rec_category_list_male3_normal,
					R.drawable.icon_rec_category_list_female3_normal);
		}
		adapter = new SingerAdapter(getContext(), searchModel);
		listView.setOnScrollListener(new BCacheScrollListener(this, this,
				adapter));
		listView.setAdapter(adapter);
		// When this skips the load, nothing is fetched until showWifiOverlay, whose test is the
		// exact opposite, shows the continue prompt.
		if (!PrefsStore.getInstance().getBoolean("setting_onlywifi")||NetworkMonitor.networkType ==
				4) {
			searchModel.requestLoad(1073741824, 0);
		}
	}

	public void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	public void showWifiOverlay() {
		if (PrefsStore.getInstance().getBoolean("setting_onlywifi")&&NetworkMonitor.networkType !=4) {
			showSkinOverlay();
		}
	}

	@Override
	public void onClick(View view) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1,
				this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Subtracts the header count, so the first row below the header maps to model item 0.
		Tool_MonkeyClick.getInstance().onClick(0, "item", null, adapterView,
				view, position - listView.getHeaderViewsCount(), this);
	}
}
