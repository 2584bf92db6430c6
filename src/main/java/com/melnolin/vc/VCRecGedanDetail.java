/*
 * Shows the song list of one playlist or one album in a pinned list, with an intro header holding
 * cover, name and description, and a footer that shows loading progress. The event type picks the
 * page kind. onEvent sets the order of work: code 8 stores pageId and binds the DbTable passed as
 * event data, code 9 attaches an adapter and requests the first page, code 12 clears the Wi-Fi
 * block, and code 13 hides the tip and tears the list down. Two DmFileList loaders, one per page
 * kind, live across visits, so returning to the same id keeps the loaded rows and the saved scroll
 * position. Results arrive in onDataChanged, more rows are paged in from onScrollStateChanged, and
 * taps reach onItemAction through Tool_MonkeyClick.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.PinnedSongAdapter;
import com.melnolin.datamodel.DmFileList;
import com.melnolin.datamodel.DmSongDetail;
import com.melnolin.framework.core.ImageAsyncLoader;
import com.melnolin.framework.core.ImageCache;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.xlistview.PinnedListView;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.Tool_PlayCtrl;
import com.melnolin.tool.UrlBuilder;
import com.melnolin.vc.config.VCConfig;

import java.util.concurrent.CopyOnWriteArrayList;

public class VCRecGedanDetail extends LVCBase implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, ItemClickListener {
	public static final String TAG = VCRecGedanDetail.class.getSimpleName();
	private PinnedListView listView = null;
	
	ImageView coverView = null;
	TextView titleView = null;
	TextView nameView = null;
	TextView descView = null;
	/**
	 * Set in onScroll to first visible + visible count - 2. Because the intro header sits at
	 * position 0, this equals adapter.getCount() exactly when the footer is the last visible row.
	 */
	int lastVisibleIndex;
	
	DmFileList gedanLoader = null;
	DmFileList albumLoader = null;
	View loadingHeader = null;
	/**
	 * True when the next showLoading must inflate and add the footer; removeLoadingHeader sets it
	 * back so the footer can be added again later.
	 */
	boolean headerPending = true;
	
	/**
	 * Stays -1 until the first entry event; with -1, attachAdapter, onDataChanged and the paging
	 * code do nothing.
	 */
	int pageId = -1;
	/**
	 * Saved first visible row per page kind, -1 meaning none. It is restored once after the first
	 * successful page of a visit and reset when a different playlist or album is bound.
	 */
	int gedanScrollPos = -1;
	int albumScrollPos = -1;
	PinnedSongAdapter adapter = null;
	DbTable gedanInfo = null;
	DbTable albumInfo = null;
	
	/**
	 * Set on each entry so the saved row is applied only after the first successful page, not
	 * after later pages.
	 */
	boolean firstLoad = true;
	View progressView = null;
	View hintView = null;
	
	DmSongDetail gedanDescLoader = null;
	DmSongDetail albumDescLoader = null;
	View wifiTipView = null;
	/**
	 * True while the Wi-Fi tip holds back the first page load.
	 */
	boolean wifiBlocked = false;
	FrameLayout tipContainer = null; 
	
	public VCRecGedanDetail(Context context) {
		super(context);
		
		setOrientation(LinearLayout.VERTICAL);
	}

	
	/**
	 * Fills the header from the DbTable in the event data. When its id differs from the one shown
	 * before, the old loader is reset and replaced, so rows from the other list are not reused;
	 * the same id keeps the loader and its rows. Null or non-DbTable data leaves everything as it
	 * was.
	 */
	private void bindDetail(Object data){
		if(data != null){
			if(data instanceof DbTable){
				if(pageId == R.id.rec_gedan_detail_list_item){
					DbTable temp = (DbTable)data;
					// On the first visit gedanInfo is null, so the loader created in init is used
					// as is.
					if(gedanInfo != null && !gedanInfo.getValue("gedanid").equals(temp.getValue("gedanid"))){
						gedanScrollPos = -1;
						if(gedanLoader != null){
							gedanLoader.reset();
							gedanLoader = null;
						}
						
						gedanLoader = new DmFileList("304", this);
						gedanLoader.setLoaded(true);
					}
						
					gedanInfo = temp;
					// The cover URL below is built from this sub key.
					gedanLoader.setSubKey(gedanInfo.getValue("gedanid"));
					
					titleView.setText("歌单详情");
					
					String gedanName = gedanInfo.getValue("gedanname");
					nameView.setText(gedanName);
					
					String description = gedanInfo.getValue("description");
					// An empty description triggers a separate detail request with 1 as its second
					// argument; onDataChanged applies msgStyle 1 results as the description.
					if(description != null && description.length() > 0){
						descView.setText(description);
					}else{
						gedanDescLoader = new DmSongDetail("104", gedanInfo.getValue("gedanid"), this);
						gedanDescLoader.requestLoad(1073741824, 1);
					}
					
					// Images tagged with VCConfig.msgCodeB are recycled together in
					// releaseContent.
					ImageAsyncLoader.getInstance().load(coverView, 
							UrlBuilder.getImageUrl("104", gedanLoader.getSubKey(), "l_"), 
							UrlBuilder.buildImageUrl("104", gedanLoader.getSubKey(), "l_"), 
							0, 
							VCConfig.msgCodeB, 
							true);
				}else if(pageId == R.id.recommend_singer_album_list_item){
					DbTable temp = (DbTable)data;
					// Same replacement rule as for playlists, keyed by albumid.
					if(albumInfo != null && !albumInfo.getValue("albumid").equals(temp.getValue("albumid"))){
						albumScrollPos = -1;
						if(albumLoader != null){
							albumLoader.reset();
							albumLoader = null;
						}
						
						albumLoader = new DmFileList("303", this);
						albumLoader.setLoaded(true);
					}
						
					albumInfo = temp;
					albumLoader.setSubKey(albumInfo.getValue("albumid"));
				
					String albumName  = "";
					albumName = albumName + albumInfo.getValue("albumname");
					nameView.setText(albumName);
					titleView.setText("专辑详情");
					
					String description = albumInfo.getValue("description");
					if(description != null && description.length() > 0){
						descView.setText(description);
					}else{
						albumDescLoader = new DmSongDetail("103", albumInfo.getValue("albumid"), this);
						albumDescLoader.requestLoad(1073741824, 1);
					}
					
					ImageAsyncLoader.getInstance().load(coverView, 
							UrlBuilder.getImageUrl("103", albumLoader.getSubKey(), "l_"), 
							UrlBuilder.buildImageUrl("103", albumLoader.getSubKey(), "l_"), 
							0, 
							VCConfig.msgCodeB, 
							true);
				}
			}
		}
	}
	
	/**
	 * Builds a fresh adapter over the current page kind's loader and requests the first page
	 * unless the Wi-Fi tip blocked it; in that case the continue button makes the same request.
	 */
	private void attachAdapter(){
		if(pageId == R.id.rec_gedan_detail_list_item){
			adapter = new PinnedSongAdapter(context, listView, pageId, gedanLoader);
			adapter.refreshSelection();
			listView.setAdapter(adapter);
			if(!wifiBlocked)
				gedanLoader.requestLoad(1073741824, 0);
		}else if(pageId == R.id.recommend_singer_album_list_item){
			adapter = new PinnedSongAdapter(context, listView, pageId, albumLoader);
			adapter.refreshSelection();
			listView.setAdapter(adapter);
			if(!wifiBlocked)
				albumLoader.requestLoad(1073741824, 0);
		}
	}
	
	/**
	 * Recycles the cover images tagged msgCodeB, returns the footer to its loading state and sets
	 * an adapter with no loader, while the loader keeps its rows for the next visit.
	 */
	private void releaseContent(){
		ImageCache.getInstance().recycleBySessionId(VCConfig.msgCodeB);
		
		showLoading();
		if(adapter != null){
			adapter.reset();
			adapter = null;
		}
		
		resetAdapter();
	}
	
	private void resetAdapter(){
		if(listView != null){
			listView.setAdapter(new PinnedSongAdapter(context, listView, pageId, null));
		}
	}
	
	/**
	 * Setting headerPending lets showLoading add the footer again; without it, showLoading would
	 * only toggle views inside the detached footer.
	 */
	private void removeLoadingHeader(){
		if(loadingHeader != null){
			headerPending = true;
			listView.removeFooterView(loadingHeader);
		}
	}
	
	/**
	 * The first call inflates and adds the footer. Later calls show the spinner again and hide the
	 * hint text that a failed load shows.
	 */
	private void showLoading(){
		if(headerPending){
			headerPending = false;
			loadingHeader = View.inflate(context, R.layout.widget_loading_header, null);
			progressView = loadingHeader.findViewById(R.id.progress_pendant);
			hintView = loadingHeader.findViewById(R.id.text_footer_tips);
			listView.addFooterView(loadingHeader);
		}else{
			if(progressView != null){
				progressView.setVisibility(View.VISIBLE);
				hintView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Reuses an existing tip view and adds it to tipContainer only when it was just inflated, so
	 * repeated calls do not add it twice.
	 */
	private void showWifiTip(){
		boolean dup = true;
		if(wifiTipView == null){
			wifiTipView = View.inflate(context, R.layout.widget_wifi_hint, null);
			dup = false;
		}
		wifiTipView.findViewById(R.id.text_hint).setVisibility(View.INVISIBLE);
		LinearLayout layout = (LinearLayout)wifiTipView.findViewById(R.id.wifitip_container);
		layout.setVisibility(View.VISIBLE);
		layout.findViewById(R.id.button_continue).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_button2"));
		layout.findViewById(R.id.button_continue).setOnClickListener(this);
		if(!dup)
			tipContainer.addView(wifiTipView);
	}
	
	/**
	 * Nulling the view makes the next showWifiTip inflate and add a new one.
	 */
	private void hideWifiTip(){
		if(wifiTipView != null){
			tipContainer.removeView(wifiTipView);
			wifiTipView = null;
		}
	}
	
	public void applySkin() {
		setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
		findViewById(R.id.gedan_titlelayout).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
		findViewById(R.id.gedan_titlebar).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));
		findViewById(R.id.button_detail_back).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));
		findViewById(R.id.gedan_splitline).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
	}

	/**
	 * Does nothing when no adapter is attached. msgStyle 1 is handled as the description result
	 * and any other style as a song-list page. A successful page removes the footer once the
	 * loader reports its end, refreshes the adapter and, on the first page of a visit, jumps back
	 * to the saved row. A failure swaps the spinner for the hint text.
	 */
	@Override
	public void onDataChanged(int msgType, int msgStyle, int msgCode){
		if(adapter != null){
			if(pageId == R.id.recommend_singer_album_list_item){
				if(msgStyle == 1){
					if(msgCode == DataModelListener.RET_SUCCESS){
						// The description result hides the tip only when not blocked, so a
						// blocking tip stays until the list itself loads.
						if(!wifiBlocked)
							hideWifiTip();
						DbTable temp = albumDescLoader.getSong(0);
						if(temp != null){
							albumInfo = temp;
							descView.setText("" + albumInfo.getValue("description"));
						}
					}
				}else{
					if(msgCode == DataModelListener.RET_SUCCESS){
						hideWifiTip();
						if(albumLoader.isEndReached()){
							removeLoadingHeader();
						}
						albumLoader.updateCount();
						adapter.refreshSelection();
						adapter.notifyDataSetChanged();
						// Example: leaving an album with row 15 first visible stores
						// albumScrollPos 15; reopening the same album calls setSelection(15) once
						// after the first successful page.
						if(firstLoad){
							firstLoad = false;
							if(albumScrollPos > -1)
								listView.setSelection(albumScrollPos);
						}
					}else if(progressView != null){
						progressView.setVisibility(View.INVISIBLE);
						hintView.setVisibility(View.VISIBLE);
					}
				}
			}else if(pageId == R.id.rec_gedan_detail_list_item){
				if(msgStyle == 1){
					if(msgCode == DataModelListener.RET_SUCCESS){
						if(!wifiBlocked)
							hideWifiTip();
						DbTable temp = gedanDescLoader.getSong(0);
						if(temp != null){
							gedanInfo = temp;
							descView.setText("" + gedanInfo.getValue("description"));
						}
					}
				}else{
					if(msgCode == DataModelListener.RET_SUCCESS){
						hideWifiTip();
						if(gedanLoader.isEndReached()){
							removeLoadingHeader();
						}
						gedanLoader.updateCount();
						adapter.refreshSelection();
						adapter.notifyDataSetChanged();
						if(firstLoad){
							firstLoad = false;
							if(gedanScrollPos > -1)
								listView.setSelection(gedanScrollPos);
						}
					}else if(progressView != null){
						progressView.setVisibility(View.INVISIBLE);
						hintView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Handles clicks forwarded by Tool_MonkeyClick. The back button posts a UI message, rows
	 * tagged "item" start playback, and the continue button lifts the Wi-Fi block.
	 */
	@Override
	public void onItemAction(int actionId, String viewTag, String spareTag, AdapterView<?> adapter, View view, int position){
		int id = view.getId();
		if(id == R.id.button_detail_back){
			SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
		}else if(viewTag != null && "item".equals(viewTag)){
			LogUtil.error(TAG, "单击了<Item>");
			if(pageId == R.id.rec_gedan_detail_list_item){
				if(this.adapter != null && gedanLoader != null){
					CopyOnWriteArrayList<DbTable> playlist = gedanLoader.getSubItems();
					// The bounds check skips positions outside the loader's current rows. Rows
					// whose status is not "1" show a toast and are logged instead of being played.
					if(playlist != null && position < playlist.size() && position >= 0){
						DbTable temp = playlist.get(position);
						if(temp != null){
							if(!"1".equals(temp.getValue("status"))){
								Tool_Dialog.getInstance().showToast("无版权");
								Tool_Log.getInstance().logSongShare(temp);
							}else{
								// The whole loaded list becomes the play queue, starting at the
								// tapped index.
								Tool_PlayCtrl.getInstance().setPlayList(playlist, position);
							}
						}
					}
				}
			}else{
				if(this.adapter != null && albumLoader != null){
					CopyOnWriteArrayList<DbTable> playlist = albumLoader.getSubItems();
					if(playlist != null && position < playlist.size() && position >= 0){
						DbTable temp = playlist.get(position);
						if(temp != null){
							if(!"1".equals(temp.getValue("status"))){
								Tool_Dialog.getInstance().showToast("无版权");
								Tool_Log.getInstance().logSongShare(temp);
							}else{
								Tool_PlayCtrl.getInstance().setPlayList(playlist, position);
							}
						}
					}
				}
			}
		}else if(id == R.id.button_continue){
			// Stores false for the Wi-Fi-only preference, so later entry events read it as off and
			// do not block.
			PrefsStore.getInstance().putBoolean("setting_onlywifi", false);
			hideWifiTip();
			if(pageId == R.id.rec_gedan_detail_list_item){
				gedanLoader.requestLoad(1073741824, 0);
			}else if(pageId == R.id.recommend_singer_album_list_item){
				albumLoader.requestLoad(1073741824, 0);
			}
		}
	}

	@Override
	public void onEvent(UIEvent event) {
		// The outer switch picks the page kind from the event type; the two branches differ only
		// in pageId.
		switch(event.type){
		case R.id.rec_gedan_detail_list_item:
			switch(event.code){
			case 8:
				LogUtil.debug(TAG, "VC准备进入");
				firstLoad = true;
				pageId = R.id.rec_gedan_detail_list_item;
				bindDetail(event.data);
				
				// With the Wi-Fi-only preference set and networkType not 4, wifiBlocked makes
				// attachAdapter skip the first load and the tip stays shown until the user
				// continues.
				if(PrefsStore.getInstance().getBoolean("setting_onlywifi")
						&& NetworkMonitor.networkType != 4){
					wifiBlocked = true;
					showWifiTip();
				}
				break;
			case 9:
				LogUtil.debug(TAG, "VC已经进入");
				attachAdapter();
				break;
			case 12:
				LogUtil.debug(TAG, "VC准备退出");
				// Clearing the block here means the next visit is blocked only if the code 8 check
				// blocks it again.
				wifiBlocked = false;
				break;
			case 13:
				LogUtil.debug(TAG, "VC已经退出");
				hideWifiTip();
				releaseContent();
				break;
			default:
				break;
			}
			break;
		case R.id.recommend_singer_album_list_item:
			switch(event.code){
			case 8:
				LogUtil.debug(TAG, "VC准备进入");
				firstLoad = true;
				pageId = R.id.recommend_singer_album_list_item;
				bindDetail(event.data);
				
				if(PrefsStore.getInstance().getBoolean("setting_onlywifi")
						&& NetworkMonitor.networkType != 4){
					wifiBlocked = true;
					showWifiTip();
				}
				break;
			case 9:
				LogUtil.debug(TAG, "VC已经进入");
				attachAdapter();
				break;
			case 12:
				LogUtil.debug(TAG, "VC准备退出");
				wifiBlocked = false;
				break;
			case 13:
				LogUtil.debug(TAG, "VC已经退出");
				hideWifiTip();
				releaseContent();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the intro header and the footer once and creates both loaders up front, so bindDetail
	 * always has a loader to set the sub key on.
	 */
	@Override
	public void init() {
		super.init();
		
		applySkin();
		
		findViewById(R.id.button_detail_back).setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.detail_title);
		listView = (PinnedListView)findViewById(R.id.gedan_pullrefreshlist);
		View layout = View.inflate(context, R.layout.item_gedan_intro, null);
		coverView = (ImageView)layout.findViewById(R.id.image_gedan_cover);
		descView = (TextView)layout.findViewById(R.id.text_gedan_desc);
		nameView = (TextView)layout.findViewById(R.id.text_gedan_name);
		tipContainer = (FrameLayout)findViewById(R.id.tip_view);
		
		// As the first header, the intro layout shifts list positions by one, which the paging
		// check in onScrollStateChanged relies on.
		listView.addHeaderView(layout);
		showLoading();
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		
		gedanLoader = new DmFileList("304", this);
		gedanLoader.setLoaded(true);
		albumLoader = new DmFileList("303", this);
		albumLoader.setLoaded(true);
	}

	/**
	 * Only reapplies the skin.
	 */
	@Override
	public void release() {
		applySkin();
	}

	/**
	 * Last state from onScrollStateChanged. onScroll saves the row only during a touch scroll or
	 * fling, so scrolling caused by setSelection while idle does not overwrite the saved row.
	 */
	int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE ;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			if(pageId == R.id.recommend_singer_album_list_item){
				albumScrollPos = firstVisibleItem;
			}else if(pageId == R.id.rec_gedan_detail_list_item){
				gedanScrollPos = firstVisibleItem;
			}
        }
        // Example with 20 songs: header at 0, songs at 1 to 20, footer at 21; with first 12 and 10
        // visible the value is 20, equal to the adapter count.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// Requests the next page when the list comes to rest with the footer as its last visible
		// row and the loader has not reached its end. This request uses a different first argument
		// than the first-page request.
		if(adapter != null){
			if ((lastVisibleIndex == adapter.getCount()) 
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if(albumLoader != null && pageId == R.id.recommend_singer_album_list_item && !albumLoader.isEndReached()){
					albumLoader.requestLoad(536870912, 0);
				}else if(gedanLoader != null && pageId == R.id.rec_gedan_detail_list_item && !gedanLoader.isEndReached()){
					gedanLoader.requestLoad(536870912, 0);
				}
			}
		}	
	}
	
	/**
	 * Forwards with no tag; onItemAction tells the buttons apart by view id.
	 */
	@Override
	public void onClick(View source) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, source, -1, this);
	}


	/**
	 * The "item" tag makes onItemAction treat the click as a song row.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		Tool_MonkeyClick.getInstance().onClick(0, "item", null, adapter, view, position, this);
	}
	
}
