/*
 * Shows one singer's details as three swipeable pages in a ViewPager, with a radio tab group kept
 * in step with the page in view. The first entry event fetches the three page views from
 * viewManager and builds the pager adapter. Every entry binds the singer row from the event data,
 * and the entered event passes that row to all three pages, so an entry event must come first.
 * currentPage is updated both by swipes, through onChangeListener, and by tab clicks in
 * onItemAction. The sliding menu is open only while the first page shows; on exit the pages are
 * reset and the menu is opened.
 */
package com.melnolin.vc;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.ViewPagerAdapter3;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：推荐中的歌手详细页
 */
public class VCRecArtistDetail extends LVCBase implements OnClickListener, ItemClickListener
{
	public static final String TAG = VCRecArtistDetail.class.getSimpleName();
	ViewPager viewPager = null; // View管理
	ViewPagerAdapter3 pagerAdapter = null; // Adapter
	/**
	 * Index of the page in view, from 0 to 2. It is kept across exit and re-entry for the same
	 * singer and reset to 0 for a different one.
	 */
	int currentPage = 0; // 当前页的索引

	/**
	 * Singer row from the last entry event; the entered event passes it to every page.
	 */
	DbTable singerData = null;

	TextView titleView = null;

	VCRecArtistDetailIndex indexView = null;
	VCRecArtistDetailAlbum albumView = null;
	VCRecArtistDetailInfo infoView = null;
	/**
	 * Guards the one-time creation of the pager pages and adapter in the entry event.
	 */
	boolean firstLoad = true;

	RadioGroup tabGroup = null;

	public VCRecArtistDetail(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
	}

	private void bindSingerData(Object data)
	{
		// Null or non-DbTable data keeps the previous singer. The first singer leaves currentPage
		// unchanged, a different singerid resets it to 0, and the same singer keeps the page the
		// user left.
		if (data != null && data instanceof DbTable)
		{
			DbTable resultItem = (DbTable) data;

			if (singerData != null
					&& !singerData.getValue("singerid").equals(resultItem.getValue("singerid")))
			{
				currentPage = 0;
			}
			singerData = resultItem;
			titleView.setText("" + singerData.getValue("singername"));
		}
	}

	/**
	 * ViewPager页面滑动或停止事件的接口对象
	 */
	OnPageChangeListener onChangeListener = new OnPageChangeListener()
	{
		// When a swipe settles, the tabs are synced to currentPage, which onPageSelected has
		// already set. The sliding menu is then opened on the first page and closed on the others.
		@Override
		public void onPageScrollStateChanged(int state)
		{
			// 当前滑动完毕
			if (state == ViewPager.SCROLL_STATE_IDLE)
			{
				updateTabSelection();

				// 第一页时打开SlidingMenu，其他页关闭
				if (currentPage == 0)
				{
					SlidingMenuHelper.openMenu();
				}
				else
				{
					SlidingMenuHelper.closeMenu();
				}
			}
		}

		@Override
		public void onPageScrolled(int num, float offset, int offsetPx)
		{

		}

		@Override
		public void onPageSelected(int num)
		{
			currentPage = num;
		}
	};

	/**
	 * 更新页签的状态
	 */
	final void updateTabSelection()
	{
		// Checks the tab for pages 0 to 2; any other value leaves the tab group unchanged.
		switch (currentPage)
		{
		case 0:
			tabGroup.check(R.id.artist_detail_tab_index);
			break;
		case 1:
			tabGroup.check(R.id.artist_detail_tab_album);
			break;
		case 2:
			tabGroup.check(R.id.artist_detail_tab_info);
			break;
		default:
			break;
		}
	}

	public void applySkin()
	{
		setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));

		findViewById(R.id.artist_detail_title).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));

		findViewById(R.id.artist_detail_title_bg).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));
		findViewById(R.id.artist_detail_back).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));

		findViewById(R.id.artist_detail_title_splitline).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));

		findViewById(R.id.artist_detail_submenu).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));

		findViewById(R.id.artist_detail_splitline).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));

		findViewById(R.id.artist_detail_tab_index).setBackgroundDrawable(SkinResources.getSkinDrawable(context, "common_button", true));
		findViewById(R.id.artist_detail_tab_album).setBackgroundDrawable(SkinResources.getSkinDrawable(context, "common_button", true));
		findViewById(R.id.artist_detail_tab_info).setBackgroundDrawable(SkinResources.getSkinDrawable(context, "common_button", true));
	}

	@Override
	public void onItemAction(int group, String name, String key, AdapterView<?> parent, View view, int position)
	{
		final int id = view.getId();
		if (id == R.id.artist_detail_back) {
			SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
		} else if (id == R.id.artist_detail_tab_index) { //歌手首页
			// currentPage is set here as well, so it matches the pager even when no page-selected
			// callback arrives, as when the tab's page is already current.
			viewPager.setCurrentItem(0);
			currentPage = 0;
		} else if (id == R.id.artist_detail_tab_album) { //专辑
			viewPager.setCurrentItem(1);
			currentPage = 1;
		} else if (id == R.id.artist_detail_tab_info) { //资料
			viewPager.setCurrentItem(2);
			currentPage = 2;
		}
	}

	@Override
	public void onEvent(UIEvent event)
	{
		switch (event.type) // 依据事件类型分类处理
		{
		case R.id.VCRecArtistDetail:
		{
			switch (event.code)
			{
			case 8: // VC准备进入
				LogUtil.debug(TAG, "VC准备进入");

				// The singer is bound before the pages are set up, so the title and currentPage
				// are settled first.
				bindSingerData(event.data);

				if (firstLoad)
				{
					firstLoad = false;

					List<View> pageList = new ArrayList<View>();
					// The pages are added in tab order, so pager positions 0, 1 and 2 match the
					// index, album and info tabs.
					indexView = (VCRecArtistDetailIndex) viewManager.findView(R.id.VCRecArtistDetailIndex);
					pageList.add(indexView);
					albumView = (VCRecArtistDetailAlbum) viewManager.findView(R.id.VCRecArtistDetailAlbum);
					pageList.add(albumView);
					infoView = (VCRecArtistDetailInfo) viewManager.findView(R.id.VCRecArtistDetailInfo);
					pageList.add(infoView);

					pagerAdapter = new ViewPagerAdapter3(pageList);

					viewPager.setAdapter(pagerAdapter);
					viewPager.setOnPageChangeListener(onChangeListener);
				}
				// Returns the pager to the remembered page, or to page 0 for a new singer, and
				// syncs the tabs.
				viewPager.setCurrentItem(currentPage);
				updateTabSelection();
				break;
			case 9: // VC已经进入
			{
				LogUtil.debug(TAG, "VC已经进入");
				// The pages built in the entry event are used here without null checks, so this
				// event relies on an entry event having come first.
				indexView.loadSinger(singerData);
				albumView.loadSinger(singerData);
				infoView.loadSinger(singerData);

				// The same menu rule as after a swipe, applied to the page restored on entry.
				if (currentPage == 0)
				{
					SlidingMenuHelper.openMenu();
				}
				else
				{
					SlidingMenuHelper.closeMenu();
				}
			}
				break;
			case 12: // VC准备退出
				LogUtil.debug(TAG, "VC准备退出");
				break;
			case 13: // VC已经退出
				// Exit opens the sliding menu whatever page was showing, then resets the index
				// page, empties the album list and cancels the info request. Each page is checked
				// for null because the pages exist only after the first entry event.
				LogUtil.debug(TAG, "VC已经退出");

				// 打开SlidingMenu
				SlidingMenuHelper.openMenu();

				if (null != indexView)
				{
					indexView.reload();
				}
				if (null != albumView)
				{
					albumView.clearAdapter();
				}
				if (null != infoView)
				{
					infoView.cancelRequest();
				}
				break;
			case 15:
				// For event code 15, only the album page is told to leave.
				if (null != albumView)
				{
					albumView.onLeave();
				}
				break;
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void init()
	{
		super.init();
		applySkin();

		// Only the tab group and the pager are looked up here; the pager's pages and adapter are
		// added on the first entry event.
		tabGroup = (RadioGroup) findViewById(R.id.artist_detail_tabgroup);

		findViewById(R.id.artist_detail_back).setOnClickListener(this);
		findViewById(R.id.artist_detail_tab_index).setOnClickListener(this);
		findViewById(R.id.artist_detail_tab_album).setOnClickListener(this);
		findViewById(R.id.artist_detail_tab_info).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.artist_detail_txt);

		// 设定View Pager
		viewPager = (ViewPager) findViewById(R.id.artist_detail_pager);
	}

	@Override
	public void release()
	{
		applySkin();
	}

	@Override
	public void onClick(View v)
	{
		// Clicks go to Tool_MonkeyClick with this page as the listener; onItemAction branches on
		// the back and tab view ids.
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}
}
