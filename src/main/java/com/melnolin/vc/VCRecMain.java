/*
 * Shows a recommendation home page: a ViewPager of playlist banners that advances every ten
 * seconds, a title and radio indicator for the current banner, buttons that open other pages, and
 * a prompt container shown while the app_runtrip preference is unset. On code 9 the banners are
 * requested when bannerLoader.hasMore() is false; onDataChanged then builds one page and one
 * indicator per row, returns to page 0 and starts the timer. currentPage is shared by the page
 * listener, the timer task and the banner click, which passes the current row to the playlist
 * detail page. Code 13 stops the timer.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.ViewPagerAdapter3;
import com.melnolin.datamodel.DmSongDetail;
import com.melnolin.framework.core.ImageAsyncLoader;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.storage.DeviceParams;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.UrlBuilder;
import com.melnolin.tool.UserSession;
import com.melnolin.vc.config.VCConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VCRecMain extends LVCBase implements View.OnClickListener, ItemClickListener {
	public static final String TAG = VCRecMain.class.getSimpleName();

	ViewPager pager = null;
	TextView titleView = null;
	RadioGroup indicatorGroup = null;
	LinearLayout progressLayout = null;
	
	DmSongDetail bannerLoader = null;
	ViewPagerAdapter3 bannerAdapter = null;
	int currentPage = 0;
	/**
	 * Only one timer runs at a time: startAutoScroll cancels the earlier one and code 13 cancels
	 * the current one.
	 */
	Timer autoScrollTimer = null;
	TimerTask autoScrollTask = null;

	public VCRecMain(Context context) {
		super(context);	
		setOrientation(LinearLayout.VERTICAL);
	}
	
	/**
	 * Ticks first after 10 s and then every 10 s. The tick runs on a Timer thread, so the page
	 * change is posted to the main thread. The target wraps: with 4 banners and currentPage 3, (3
	 * + 1) % 4 gives page 0. An empty loader skips the tick.
	 */
	private void startAutoScroll(){
		if(autoScrollTimer != null){
			autoScrollTimer.cancel();
			autoScrollTimer = null;
		}
		autoScrollTimer = new Timer();
		autoScrollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				MainThreadPoster.getInstance().post(new Runnable() {
					@Override
					public void run() {
						int count = bannerLoader.getCount();
						if(count <= 0){
							return;
						}
						int targetPage = (currentPage + 1) % count;
						pager.setCurrentItem(targetPage);
					}});
			}
		}, 10000, 10000);
	}
	
	/**
	 * Builds one page per banner row, with an image and a transparent full-size Button on top. All
	 * overlays share id 111011, so onItemAction opens a banner by currentPage, not by which
	 * overlay was hit. A count of 0 builds nothing.
	 */
	private void setupBanners(int count){
		if(count > 0){
			List<View> banners = new ArrayList<View>();
			
			float density = context.getResources().getDisplayMetrics().density;
			
			for(int i = 0; i < count; i++){
				FrameLayout layout = new FrameLayout(context);
				layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				
				ImageView banner = new ImageView(context);
				banner.setScaleType(ImageView.ScaleType.FIT_CENTER);
				layout.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				
				Button cover = new Button(context);
				cover.setBackgroundDrawable(null);
				cover.setOnClickListener(this);
				cover.setId(111011);
				layout.addView(cover);
				
				DbTable info = bannerLoader.getSong(i);
				String szSub;
				// Image size prefix by screen density: 1.0 gives bmdpi_, 1.5 gives bhdpi_, 2.0 and
				// above give bxhdpi_.
				if(density < 1.5){
					szSub = "bmdpi_";
				}else if(density >= 1.5 && density < 2){
					szSub = "bhdpi_";
				}else{
					szSub = "bxhdpi_";
				}
				// If the loader returns false, the page shows a default color in place of the
				// image; images are tagged with VCConfig.msgCodeA.
				if(!ImageAsyncLoader.getInstance().load(banner, 
						UrlBuilder.getImageUrl("104", info.getValue("gedanid"), szSub),
						UrlBuilder.buildImageUrl("104", info.getValue("gedanid"), szSub),
						0, 
						VCConfig.msgCodeA, 
						false)){
					banner.setBackgroundColor(getResources().getColor(R.color.vcrec_banner_default));
				}
				
				banners.add(layout);
				
				RadioButton btn = (RadioButton)View.inflate(context, R.layout.widget_banner_button, null);
				btn.setBackgroundDrawable(SkinResources.getSkinDrawable(context, "selector_banner_button", true));
				// Indicator ids start at 110011, so refreshTitle checks 110011 + currentPage; for
				// example, page 2 checks 110013.
				btn.setId(110011 + i);
				
				// The indicator is 12 by 12 pixels, as LayoutParams takes raw pixels.
				indicatorGroup.addView(btn, new LinearLayout.LayoutParams(12, 12));
			}
			indicatorGroup.check(110011);
			
			bannerAdapter = new ViewPagerAdapter3(banners);
			pager.setAdapter(bannerAdapter);
			pager.setOnPageChangeListener(pageChangeListener);
		}
	}
	
	private void showProgress(){
		if(progressLayout != null){
			progressLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideProgress(){
		if(progressLayout != null){
			progressLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Records the selected page as soon as it changes but updates title and indicator only when
	 * scrolling settles, so both stay on the old banner during a swipe.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				refreshTitle();
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) {
			currentPage = position;
		}
	};
	
	/**
	 * The bounds check leaves title and indicator unchanged when currentPage is outside the loaded
	 * rows.
	 */
	final void refreshTitle(){
		if(bannerLoader.getCount() > 0){
			if(currentPage >= 0 && currentPage < bannerLoader.getCount()){
				DbTable info = bannerLoader.getSong(currentPage);
				String name = info.getValue("gedanname");
				titleView.setText("" + name);
				indicatorGroup.check(110011 + currentPage);
			}
		}
	}

	public void applySkin() {
		setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
		findViewById(R.id.rec_main_titlebar).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
		findViewById(R.id.titlebar_container_rec).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));
		
		findViewById(R.id.button_left_menu_rec).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_menu"));
		findViewById(R.id.icon_left_menu_rec).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
		
		findViewById(R.id.button_square_rec).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_rec_singles"));
		findViewById(R.id.button_gedan_rec).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_rec_gedan"));
		findViewById(R.id.button_artist_rec).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_rec_artist"));
		findViewById(R.id.button_album_rec).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_rec_album"));
		
		findViewById(R.id.js_close).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "rec_banner_close"));
		
		// Indicators exist only after banners load, so they are reskinned here only when present.
		if(indicatorGroup != null && indicatorGroup.getChildCount() > 0){
			for(int i = 0; i < indicatorGroup.getChildCount(); i++){
				RadioButton btn = (RadioButton)indicatorGroup.getChildAt(i);
				btn.setBackgroundDrawable(SkinResources.getSkinDrawable(context, "selector_banner_button", true));
			}
		}
	}

	/**
	 * Hides the spinner on any result. On success it rebuilds the pages, starts from page 0 and
	 * restarts the timer, which also cancels any earlier one.
	 */
	@Override
	public void onDataChanged(int msgType, int msgStyle, int msgCode) {
		hideProgress();
		if(msgCode == DataModelListener.RET_SUCCESS){
			bannerLoader.updateCount();
			setupBanners(bannerLoader.getCount());
			currentPage = 0;
			refreshTitle();
			startAutoScroll();
		}
	}
	
	@Override
	public void onItemAction(int actionId, String viewTag, String spareTag, AdapterView<?> adapter, View view, int position){
		int id = view.getId();
		if(id == R.id.button_left_menu_rec){
			SlidingMenuHelper.postUiMessage(7, -1, null, null, null, R.id.id_main_panel);
		}else if(id == R.id.button_square_rec){
			SlidingMenuHelper.postUiMessage(1, R.id.VCRecSingles, null, null, null, R.id.id_main_panel);
		}else if(id == R.id.button_gedan_rec){
			SlidingMenuHelper.postUiMessage(1, R.id.VCRecGedan, null, null, null, R.id.id_main_panel);
		}else if(id == R.id.button_artist_rec){
			SlidingMenuHelper.postUiMessage(1, R.id.VCRecArtist, null, null, null, R.id.id_main_panel);
		}else if(id == R.id.button_album_rec){
			SlidingMenuHelper.postUiMessage(1, R.id.VCRecAlbum, null, null, null, R.id.id_main_panel);
		}else if(id == 111011){
			// Passes the current banner's row as event data under the id that
			// VCRecGedanDetail.onEvent handles as a playlist.
			SlidingMenuHelper.postUiMessage(1, R.id.rec_gedan_detail_list_item, null, null, bannerLoader.getSong(currentPage), R.id.id_main_panel);
		}else if(id == R.id.js_first){
			// Both prompt buttons set app_runtrip, which keeps js_container hidden on later
			// entries; js_first also stores this page's id under jumpretainid before opening
			// login.
			PrefsStore.getInstance().putBoolean("app_runtrip", true);
			DeviceParams.getInstance().putInt("jumpretainid", R.id.VCRecMain);
			SlidingMenuHelper.postUiMessage(1, R.id.VCLogin, null, null, "recommand", R.id.id_main_panel);
		}else if(id == R.id.js_login){
			PrefsStore.getInstance().putBoolean("app_runtrip", true);
			findViewById(R.id.js_container).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onEvent(UIEvent event) {
		switch(event.code){
		case 8:
			LogUtil.debug(TAG, "VC准备进入");
			
			SlidingMenuHelper.closeMenu();
			
			// The prompt shows only while app_runtrip is unset and the token status is non-zero;
			// code 14 repeats this check.
			if(!PrefsStore.getInstance().getBooleanOr("app_runtrip", false)){
				if(UserSession.getTokenStatus() == 0){
					findViewById(R.id.js_container).setVisibility(View.INVISIBLE);
				}else
					findViewById(R.id.js_container).setVisibility(View.VISIBLE);
			}else
				findViewById(R.id.js_container).setVisibility(View.INVISIBLE);
			
			break;
		case 9:
			LogUtil.debug(TAG, "VC已经进入");
			
			Tool_Log.getInstance().logPageView("1");
			
			// When hasMore() is false the banners are requested; otherwise the pages already built
			// are reused and only the title and timer are refreshed.
			if(!bannerLoader.hasMore()){
				showProgress();
				bannerLoader.requestLoad(1073741824, 1);
			}else{
				refreshTitle();
				startAutoScroll();
			}
			break;
		case 13:
			LogUtil.debug(TAG, "VC已经退出");
			// Cancelling here stops the timer from posting page changes after the page has exited.
			if(autoScrollTimer != null){
				autoScrollTimer.cancel();
				autoScrollTimer = null;
			}
			SlidingMenuHelper.openMenu();
			
			hideProgress();
			break;
		case 14:
			if(!PrefsStore.getInstance().getBooleanOr("app_runtrip", false)){
				if(UserSession.getTokenStatus() == 0){
					findViewById(R.id.js_container).setVisibility(View.INVISIBLE);
				}else
					findViewById(R.id.js_container).setVisibility(View.VISIBLE);
			}else
				findViewById(R.id.js_container).setVisibility(View.INVISIBLE);
			break;
		}
	}

	@Override
	public void init() {
		super.init();
		this.applySkin();
		
		pager = (ViewPager)findViewById(R.id.banner_container);
		titleView = (TextView)findViewById(R.id.banner_title);
		indicatorGroup = (RadioGroup)findViewById(R.id.banner_indicator_group);
		progressLayout = (LinearLayout)findViewById(R.id.progressLayout);
		
		findViewById(R.id.button_left_menu_rec).setOnClickListener(this);
		findViewById(R.id.button_square_rec).setOnClickListener(this);
		findViewById(R.id.button_gedan_rec).setOnClickListener(this);
		findViewById(R.id.button_artist_rec).setOnClickListener(this);
		findViewById(R.id.button_album_rec).setOnClickListener(this);
		findViewById(R.id.js_container).setOnClickListener(this);
		findViewById(R.id.js_first).setOnClickListener(this);
		findViewById(R.id.js_login).setOnClickListener(this);
		
		// Created once, so the banner rows last across visits.
		bannerLoader = new DmSongDetail("104", "00", this);
		bannerLoader.setType(2);
	}

	@Override
	public void release() {
		this.applySkin();
	}

	@Override
	public void onClick(View source) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, source, -1, this);
	}
	
}
