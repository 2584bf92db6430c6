/*
 * Lists the artists of one of nine categories, formed from a region crossed with male, female or
 * group, and is driven by UIEvents for R.id.VCArtistList. Code 8 carries the category, 9 builds
 * the adapter and starts loading, 13 tears the list down and 14 redraws it. Results come from a
 * SearchModel through onDataChanged, and more pages are requested when the footer scrolls into
 * view. A shared overlay offers retry or a Wi-Fi-only warning. The back header posts to the main
 * panel, rows open the artist detail view, and letter touches jump the list.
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
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.pinyin.CharacterListView;
import com.melnolin.framework.ui.pinyin.LetterItem;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.SlidingMenuHelper;

/*
 * 歌手分类界面
 */
public class VCArtistList extends LVCBase implements View.OnClickListener,
		AdapterView.OnItemClickListener, CacheManagerProvider, ScrollCallback,
		ItemClickListener, CharacterListView.OnTouchingLetterChangedListener {
	public static final String TAG = VCArtistList.class.getSimpleName();

	int lastVisibleIndex;
	private ListView listView = null;
	SearchModel searchModel = null;
	SingerAdapter adapter = null;
	View footerView = null;
	int lastScrollPosition = -1;
	/**
	 * -1 until the first code 8 event, so the first category always applies.
	 */
	int currentCategory = -1;

	private void applyCategory(int category) {
		// Repeating the current category does nothing, so its params and results are kept. A new
		// one clears the memory cache and resets the search first.
		if (category != currentCategory) {
			currentCategory = category;
			OMApplication.getInstance().getCacheManager().clearMemoryCache();
			if (searchModel != null) {
				searchModel.clearParams();
				searchModel.resetSearch();
			}
			// The cases follow a pattern: category / 3 picks singer 01, 02 or 03 and category % 3
			// picks location 05, 04 or 03, so 4 gives singer 02 and location 04. A value outside 0
			// to 8 leaves the title unchanged and the params cleared.
			switch (currentCategory) {
			case 0:
				titleView.setText("华语男歌手");
				searchModel.putParam("singer", "01");
				searchModel.putParam("location", "05");
				searchModel.putParam("style", "00");
				break;
			case 1:
				titleView.setText("欧美男歌手");
				searchModel.putParam("singer", "01");
				searchModel.putParam("location", "04");
				searchModel.putParam("style", "00");
				break;
			case 2:
				titleView.setText("日韩男歌手");
				searchModel.putParam("singer", "01");
				searchModel.putParam("location", "03");
				searchModel.putParam("style", "00");
				break;
			case 3:
				titleView.setText("华语女歌手");
				searchModel.putParam("singer", "02");
				searchModel.putParam("location", "05");
				searchModel.putParam("style", "00");
				break;
			case 4:
				titleView.setText("欧美女歌手");
				searchModel.putParam("singer", "02");
				searchModel.putParam("location", "04");
				searchModel.putParam("style", "00");
				break;
			case 5:
				titleView.setText("日韩女歌手");
				searchModel.putParam("singer", "02");
				searchModel.putParam("location", "03");
				searchModel.putParam("style", "00");
				break;
			case 6:
				titleView.setText("华语组合");
				searchModel.putParam("singer", "03");
				searchModel.putParam("location", "05");
				searchModel.putParam("style", "00");
				break;
			case 7:
				titleView.setText("欧美组合");
				searchModel.putParam("singer", "03");
				searchModel.putParam("location", "04");
				searchModel.putParam("style", "00");
				break;
			case 8:
				titleView.setText("日韩组合");
				searchModel.putParam("singer", "03");
				searchModel.putParam("location", "03");
				searchModel.putParam("style", "00");
				break;
			}
		}
	}

	private void hideFooter() {
		if (footerView != null) {
			footerHidden = true;
			listView.removeFooterView(footerView);
		}
	}

	private void showFooter() {
		if (footerHidden) {
			footerHidden = false;
			footerView = View.inflate(context, R.layout.layout_footer, null);
			listView.addFooterView(footerView);
		}
	}

	boolean footerHidden = true;
	View overlayView = null;
	FrameLayout container = null;
	TextView titleView = null;

	/**
	 * Reuses an existing overlay in its retry form and attaches it to the container only when
	 * newly inflated.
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
	 * The Wi-Fi-only variant: retry hidden, with the warning and a skinned continue button shown.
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

	private void removeOverlay() {
		if (overlayView != null) {
			container.removeView(overlayView);
			overlayView = null;
		}
	}

	public VCArtistList(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public BCacheManager getCacheManager() {
		return OMApplication.getInstance().getCacheManager();
	}

	@Override
	public void onDataChanged(int triggerType, int loadDirection, int code) {
		// adapter is null before code 9 and after code 13, so results outside that span are
		// ignored.
		if (adapter == null) {
			return;
		}
		if (code == DataModelListener.RET_SUCCESS) {
			// There is no item cap here: the footer goes only when the model reports the end.
			if (searchModel.isEndReached()) {
				hideFooter();
			}
			searchModel.updateTotalCount();
			adapter.notifyDataSetChanged();
		} else if (triggerType == 1073741824) {
			showOverlay();
		}
	}

	@Override
	public void onItemAction(int actionType, String actionId, String actionName,
			AdapterView<?> adapterView, View view, int position) {
		int clickedViewId = view.getId();
		// The back header posts message type 2 to the main panel with no target view.
		if (clickedViewId == R.id.id_header_rec_list_singer) {
			SlidingMenuHelper.postUiMessage(
					2,
					-1,
					null, null, null,
					R.id.id_main_panel);
		} else if (actionId != null && "item".equals(actionId)) {
			// position needs no header offset because this list has no header views; only the
			// footer is added.
			Object clickedItem = searchModel.getItem(position);
			SlidingMenuHelper.postUiMessage(
					1,
					R.id.VCRecArtistDetail, null, null,
					clickedItem,
					R.id.id_main_panel);
		} else if (clickedViewId == R.id.button_retry) {
			removeOverlay();
			searchModel.requestLoad(1073741824, 0);
		} else if (clickedViewId == R.id.button_continue) {
			// Continue stores the Wi-Fi-only setting as off, then loads.
			PrefsStore.getInstance().putBoolean("setting_onlywifi", false);
			removeOverlay();
			searchModel.requestLoad(1073741824, 0);
		}
	}

	int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	@Override
	public void onListScrollState(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// No header row precedes the items, so with 30 items the footer sits at position 30.
		// lastVisibleIndex equals the total count exactly when the footer is the last row in view.
		// The scroll listener is only set in code 9, after init has made searchModel.
		if (lastVisibleIndex == searchModel.getTotalCount()) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				searchModel.requestLoad(536870912, 0);
			}
		}
	}

	@Override
	public void onListScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			// Only user-driven scrolls update lastScrollPosition; every callback updates
			// lastVisibleIndex for the paging test.
			lastScrollPosition = firstVisibleItem;
		}
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onEvent(UIEvent event) {

		switch (event.type) {

		case R.id.VCArtistList:
			switch (event.code) {

			case 8:
				LogUtil.debug(TAG, "VC准备进入");
				// event.data must be an Integer category; a null or another type fails here.
				int category = ((Integer) event.data).intValue();
				applyCategory(category);
				break;

			case 9:
				LogUtil.debug(TAG, "VC已经进入");
				// A fresh adapter and scroll listener are bound on each entry. With Wi-Fi-only on
				// and networkType not 4, the warning overlay is shown instead of loading, and its
				// continue button starts the load.
				adapter = new SingerAdapter(getContext(),searchModel);
				listView.setOnScrollListener(new BCacheScrollListener(this,
						this, adapter));
				listView.setAdapter(adapter);
				if(PrefsStore.getInstance().getBoolean("setting_onlywifi") && NetworkMonitor.networkType != 4){
					showSkinOverlay();
				}else{
					searchModel.requestLoad(
							1073741824, 0);
				}
				break;

			case 12:
				LogUtil.debug(TAG, "VC准备退出");
				break;

			case 13:
				LogUtil.debug(TAG, "VC已经退出");
				// Teardown mirrors entry: the overlay goes and the footer is re-attached for the
				// next entry. A null adapter makes onDataChanged ignore late results, while an
				// adapter over a null model empties the list.
				removeOverlay();
				showFooter();
				if (adapter != null) {
					adapter.clear();
					adapter = null;
				}
				listView.setAdapter(new SingerAdapter(getContext(),null));
				break;

			case 14:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;

			}
			break;
		}
	}

	@Override
	public void onTouchingLetterChanged(CharacterListView view,
			LetterItem selectedLetter) {
		if (selectedLetter != null) {
			String letter = selectedLetter.text;
			// Jumps to the list position stored in the touched letter item.
			listView.setSelection(selectedLetter.position);
		}
	}

	/**
	 * Applies skin colors and drawables to the view background, the title bar, the back button and
	 * the split line.
	 */
	public void applySkin(){
		setBackgroundColor(SkinResources.getColor(context,"rec_main_bg_color"));
		findViewById(R.id.id_header_rec_list_title).setBackgroundColor(SkinResources.getColor(context,"rec_main_title_bg_color"));
		findViewById(R.id.id_header_rec_list_title_bg).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context,"common_title_bg"));
		findViewById(R.id.id_header_rec_list_singer).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context,"common_back"));
		findViewById(R.id.id_header_rec_list_title_splitline).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context,"common_splitline"));
	}

	@Override
	public void init() {
		super.init();
		applySkin();
		
		findViewById(R.id.id_header_rec_list_singer).setOnClickListener(this);
		container = (FrameLayout) findViewById(R.id.container_artist_list);
		listView = (ListView) findViewById(R.id.listview_artist_list);

		titleView = (TextView) findViewById(R.id.id_header_rec_list_title_text);
		// The footer is attached before code 9 sets an adapter.
		showFooter();
		listView.setOnItemClickListener(this);

		// searchModel is created last, so events with code 8 or 9 must come after init.
		searchModel = new SearchModel("102", "00", this);
	}
	@Override
	public void release() {
		applySkin();
	}

	@Override
	public void onClick(View view) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1,
				this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		LogUtil.error(TAG, "vidonItemClickonItemClickonItemClickonItemClick::::" + position);
		Tool_MonkeyClick.getInstance().onClick(0, "item", null, adapterView,
				view, position , this);
	}
}
