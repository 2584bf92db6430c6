/*
 * Hosts three pages, for singles, artists and albums, in a ViewPager kept in step with a
 * RadioGroup of tabs. The first code 8 event fetches the child views from viewManager and builds
 * the pager once. After that, currentTab drives both the shown page and the checked radio button.
 * Swipes go through pageChangeListener and tab clicks through onItemAction; both keep currentTab,
 * the tab check and the sliding menu (open only on page 0) in line. Later events tell the children
 * to load, reset or refresh their adapters.
 */
package com.melnolin.vc;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.melnolin.R;
import com.melnolin.adapter.ViewPagerAdapter2;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：单首、歌手、专辑分页视图控制器
 */
public class VCMyMusicNSong extends LVCBase implements View.OnClickListener,ItemClickListener {
	public static final String TAG = VCMyMusicNSong.class.getSimpleName();

	/**
	 * Page index shared by the pager, the tabs and the menu state: 0 singles, 1 artist, 2 album.
	 * It matches the order the views are added on code 8.
	 */
	int currentTab = 0;
	RadioGroup tabGroup = null;
	ViewPagerAdapter2 pagerAdapter = null;
	ViewPager viewPager = null;
	/**
	 * True until the first code 8 event builds the pager; later switch-ins only restore
	 * currentTab.
	 */
	boolean needsInit = true;
	VCMyMusicNSongSingles singlesView = null;
	VCMyMusicNSongArtist artistView = null;
	VCMyMusicNSongAlbum albumView = null;
	
	/**
	 * 页改变监听事件
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Example of a swipe: moving to page 2 sets currentTab to 2, checks rbAlbum, closes
			// the sliding menu and asks albumView for a deferred refresh. Page 0 instead reopens
			// the menu and updates the singles asynchronously.
			currentTab = position;
			checkTab();
			if (position == 0) {
				SlidingMenuHelper.openMenu();
			} else {
				SlidingMenuHelper.closeMenu();
			}
			if (position == 0) {
				singlesView.updateListAsync();
			}

			else if (position == 1) {
				artistView.refreshLater();
			}

			else if (position == 2) {
				albumView.refreshLater();
			}
		}

	};
	
	/**
	 * 构造方法
	 * @param context
	 */
	public VCMyMusicNSong(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/**
	 * Maps currentTab to its radio button; values outside 0–2 check nothing.
	 */
	final void checkTab() {
		switch (currentTab) {
		case 0:
			tabGroup.check(R.id.rbSingles);
			break;

		case 1:
			tabGroup.check(R.id.rbArtist);
			break;

		case 2:
			tabGroup.check(R.id.rbAlbum);
			break;
		}
	}
	/**
	 * 应用皮肤
	 */
	public void applySkin() {
		setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
		findViewById(R.id.nmuscTitleContainer)
				.setBackgroundColor(
						SkinResources.getColor(context,
								"rec_main_title_bg_color"));
		findViewById(R.id.tbaBackground)
				.setBackgroundDrawable(
						SkinResources.getDrawableFromSkin(context, "common_title_bg"));
		findViewById(R.id.tbaImageBack).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "common_back"));
		findViewById(R.id.tbaSplit1).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "common_splitline"));
		findViewById(R.id.tbaImageScan).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "selector_mymusic_scan"));
		findViewById(R.id.tbaSplit2).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "common_splitline"));
		findViewById(R.id.rbSingles).setBackgroundDrawable(
				SkinResources.getSkinDrawable(context, "common_button", true));
		findViewById(R.id.rbArtist).setBackgroundDrawable(
				SkinResources.getSkinDrawable(context, "common_button", true));
		findViewById(R.id.rbAlbum).setBackgroundDrawable(
				SkinResources.getSkinDrawable(context, "common_button", true));

	}

	/* 
	 * 点击事件处理
	 */
	@Override
	public void onItemAction(int eventType, String item, String extra,
			AdapterView<?> parent, View view, int position) {

		switch (view.getId()) {
		// 返回
		case R.id.tbaImageBack: {
			SlidingMenuHelper.postUiMessage(2,
					-1, null, null, null, R.id.id_main_panel);
			break;
		}

			// 扫描
		case R.id.tbaImageScan: {
			SlidingMenuHelper.postUiMessage(1,
					R.id.vc_scan, null, null, null, R.id.id_main_panel);
			break;
		}

			// 单首
		case R.id.rbSingles:
			// setCurrentItem reports a changed page through pageChangeListener, which also sets
			// currentTab. The assignment here covers a click on the tab already shown, where no
			// change is reported.
			viewPager.setCurrentItem(0);
			currentTab = 0;
			break;

			// 歌手
		case R.id.rbArtist:
			viewPager.setCurrentItem(1);
			currentTab = 1;
			break;

			// 专辑
		case R.id.rbAlbum:
			viewPager.setCurrentItem(2);
			currentTab = 2;
			break;
		}

	}

	/*
	 * 事件处理 动态加载子视图
	 */
	@Override
	public void onEvent(UIEvent event) {
		switch (event.type) {
		case R.id.VCMyMusicLocalDownloaded: {
			switch (event.code) {

			// 视图切入
			case 8:
				// 如果是第一次初始化
				if (needsInit) {
					needsInit = false;
					// List order fixes each page's index: singles 0, artist 1, album 2. This is
					// the same mapping checkTab and the radio handlers use.
					List<View> views = new ArrayList<View>();

					// 获取层次树中的所有视图
					singlesView = (VCMyMusicNSongSingles) viewManager
							.findView(R.id.vc_mymusic_nsongs_singles);
					views.add(singlesView);

					artistView = (VCMyMusicNSongArtist) viewManager
							.findView(R.id.vc_mymusic_nsongs_artist);
					views.add(artistView);

					albumView = (VCMyMusicNSongAlbum) viewManager
							.findView(R.id.vc_mymusic_nsongs_album);
					views.add(albumView);

					pagerAdapter = new ViewPagerAdapter2(views);
					viewPager.setAdapter(pagerAdapter);
					viewPager.setOnPageChangeListener(pageChangeListener);
				}
				// Every switch-in restores the last page and its tab check, so the user comes back
				// to the tab they left.
				viewPager.setCurrentItem(currentTab);
				checkTab();
				break;

			case 9: {

				// 显示该视图 并加载子视图的数据
				if (singlesView != null) {
					// Each child loads its adapter only if code 8 found it. The menu state then
					// follows currentTab, as in onPageSelected.
					singlesView.loadSongAdapter();
				}

				if (artistView != null) {
					artistView.loadAdapter();
				}

				if (albumView != null) {
					albumView.loadAdapter();
				}

				if (currentTab == 0) {
					SlidingMenuHelper.openMenu();
				} else {
					SlidingMenuHelper.closeMenu();
				}

				break;
			}

			// 视图切出
			case 13: {
				// Switch-out always opens the sliding menu, whatever the tab, and resets each
				// child's adapter. Code 9 loads them again.
				SlidingMenuHelper.openMenu();
				if (singlesView != null) {
					singlesView.resetAdapter();
				}

				if (artistView != null) {
					artistView.resetAdapter();
				}

				if (albumView != null) {
					albumView.resetAdapter();
				}
				break;
			}

			// 更新数据
			case 14: {
				// Non-null event data triggers a full reload of all three lists; null only
				// recounts them and redraws later. Both branches need the children fetched on code
				// 8.
				if (event.data != null) {
					singlesView.refreshSongs();
					artistView.refresh();
					albumView.refresh();
				} else {
					singlesView.updateListAsync();
					artistView.refreshLater();
					albumView.refreshLater();
				}
				break;
			}

			default:
				break;
			}

			break;
		}

		default:
			break;
		}
	}

	/*
	 * 初始化
	 */
	@Override
	public void init() {
		super.init();

		// 设置皮肤
		applySkin();

		// 初始化控件
		tabGroup = (RadioGroup) findViewById(R.id.tabNSongs);
		// 事件监听
		findViewById(R.id.tbaImageBack).setOnClickListener(this);
		// viewPager is looked up here, but it gets its adapter and page listener only on the first
		// code 8 event.
		viewPager = (ViewPager) findViewById(R.id.nsongsViewPager);
		findViewById(R.id.rbSingles).setOnClickListener(this);
		findViewById(R.id.rbArtist).setOnClickListener(this);
		findViewById(R.id.rbAlbum).setOnClickListener(this);
		findViewById(R.id.tbaImageScan).setOnClickListener(this);
	}

	/**
	 * Release only re-applies the skin colours and drawables.
	 */
	@Override
	public void release() {
		// 应用皮肤
		applySkin();
	}

	/* 
	 * 响应点击事件
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Forwards the click to Tool_MonkeyClick with this controller; onItemAction branches on
		// the view ids registered in init.
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view,
				-1, this);
	}
}
