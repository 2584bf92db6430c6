/*
 * Shows three artist lists (Chinese, Western, Japanese/Korean) as pages of a ViewPager, with a
 * radio-button tab row kept in step with the visible page. On the first enter-preparing event it
 * looks up the three VCArtistHOR views, gives each three category labels and builds the pager
 * adapter, so init must already have resolved the pager and tab group. The shared currentPage
 * index ties the parts together: tab clicks move the pager, page selection resets the outgoing
 * list, and when scrolling settles the tab, the page mode and the sliding menu are updated. The
 * sliding menu is opened only while the first page is showing and closed otherwise.
 */
package com.melnolin.vc;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.melnolin.R;
import com.melnolin.adapter.ViewPagerAdapter3;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌手Tab的视图控制器
 */
public class VCArtistMain extends LVCBase implements View.OnClickListener, AdapterView.OnItemClickListener, ItemClickListener {
    public static final String TAG = VCArtistMain.class.getSimpleName();
    ViewPager                  pager          = null;
    ViewPagerAdapter3          adapter        = null;
    /**
     * Guards the one-time view lookup and adapter setup in event code 8, so later entries reuse
     * the same lists and pager.
     */
    boolean                    firstLoad      = true;
    VCArtistHOR                chineseList    = null;
    VCArtistHOR                westernList    = null;
    VCArtistHOR                japaneseList   = null;
    /**
     * Index 0 to 2 in the order the lists are added to the adapter; it is kept across exit so the
     * next entry returns to the last page.
     */
    int                        currentPage    = 0;
    RadioGroup                 tabGroup       = null;

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // 0 is ViewPager.SCROLL_STATE_IDLE, so the tab, page mode and menu are synced only
            // once a swipe or programmatic scroll has finished.
            if (state == 0) {
                checkCurrentTab();
                showCurrentPage();
                if (currentPage == 0) {

                    SlidingMenuHelper.openMenu();
                } else {
                    SlidingMenuHelper.closeMenu();
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Runs before currentPage is reassigned, so the page being left is the one reset; for
            // example, swiping from 0 to 1 resets chineseList and then sets currentPage to 1,
            // while reselecting the same page resets nothing.
            if (currentPage != position) hideCurrentPage();
            currentPage = position;
        }
    };

    public VCArtistMain(Context c) {
        super(c);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * 显示当前标签页
     */
    final void showCurrentPage() {
        // Needs the three lists assigned in event code 8; an index outside 0 to 2 does nothing.
        // The page index itself is passed as the list's mode.
        switch (currentPage) {
            case 0:
                chineseList.setMode(currentPage);
                break;
            case 1:
                westernList.setMode(currentPage);
                break;
            case 2:
                japaneseList.setMode(currentPage);
                break;
        }
    }

    /**
     * 隐藏当前标签页
     */
    final void hideCurrentPage() {
        // Called for the outgoing page and on exit, so only the list that was on screen has its
        // adapter reset.
        switch (currentPage) {
            case 0:
                chineseList.resetAdapter();
                break;
            case 1:
                westernList.resetAdapter();
                break;
            case 2:
                japaneseList.resetAdapter();
                break;
        }
    }

    /**
     * 选中当前页对应的标签
     */
    final void checkCurrentTab() {
        // Maps page index to tab id; checking the radio button here keeps the tab row in step with
        // swipes, not just with clicks.
        switch (currentPage) {
            case 0:
                tabGroup.check(R.id.tab_artist_chinese);
                break;
            case 1:
                tabGroup.check(R.id.tab_artist_western);
                break;
            case 2:
                tabGroup.check(R.id.tab_artist_japanese);
                break;
        }
    }

    /**
     * 应用皮肤
     */
    public void applySkin() {
        // Looks views up by id, so it only works after the layout has been inflated by super.init.
        this.setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));

        findViewById(R.id.art_leftcont).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));

        findViewById(R.id.titleBgArea).setBackgroundDrawable(
                SkinResources.getDrawableFromSkin(context, "common_title_bg"));
        findViewById(R.id.menuBtn).setBackgroundDrawable(
                SkinResources.getDrawableFromSkin(context, "common_menu"));
        findViewById(R.id.titleBtnLine).setBackgroundDrawable(
                SkinResources.getDrawableFromSkin(context, "common_splitline"));
        findViewById(R.id.tab_artist_chinese).setBackgroundDrawable(
                SkinResources.getSkinDrawable(context, "common_button", true));
        findViewById(R.id.tab_artist_western).setBackgroundDrawable(
                SkinResources.getSkinDrawable(context, "common_button", true));
        findViewById(R.id.tab_artist_japanese).setBackgroundDrawable(
                SkinResources.getSkinDrawable(context, "common_button", true));
    }

    @Override
    public void onItemAction(int event, String menuKey, String groupKey, AdapterView<?> parent, View parentView, int position) {
        // Only the clicked view's id is used; parentView is dereferenced without a null check, so
        // callers must pass a view.
        int viewId = parentView.getId();
        // 菜单按钮
        if (viewId == R.id.menuBtn) {
            SlidingMenuHelper.postMessageSeven();

        } else if (viewId == R.id.tab_artist_chinese) {
            // Changing the pager item fires the page listener, which resets the old page and later
            // syncs the tab and menu.
            pager.setCurrentItem(0);

        } else if (viewId == R.id.tab_artist_western) {
            pager.setCurrentItem(1);

        } else if (viewId == R.id.tab_artist_japanese) {
            pager.setCurrentItem(2);
        }
    }

    @Override
    public void onEvent(UIEvent event) {
        switch (event.type) {
            case R.id.VCArtistMain:
                switch (event.code) {
                    // Code 8 is logged as preparing to enter; setup runs once, then every entry
                    // restores the saved page.
                    case 8:
                        LogUtil.debug(TAG, "VC准备进入");
                        if (firstLoad) {
                            firstLoad = false;
                            // The add order below fixes the page indexes used by every switch on
                            // currentPage.
                            List<View> list = new ArrayList<View>();

                            chineseList = (VCArtistHOR) viewManager.findView(R.id.list_artist_chinese);
                            chineseList.setInfo("华语男歌手", "华语女歌手", "华语组合");
                            chineseList.resetAdapter();

                            westernList = (VCArtistHOR) viewManager.findView(R.id.list_artist_western);
                            westernList.setInfo("欧美男歌手", "欧美女歌手", "欧美组合");
                            westernList.resetAdapter();

                            japaneseList = (VCArtistHOR) viewManager.findView(R.id.list_artist_japanese);
                            japaneseList.setInfo("日韩男歌手", "日韩女歌手", "日韩组合");
                            japaneseList.resetAdapter();


                            list.add(chineseList);
                            list.add(westernList);
                            list.add(japaneseList);
                            adapter = new ViewPagerAdapter3(list);
                            pager.setAdapter(adapter);
                            // The listener is attached only after the adapter is set.
                            pager.setOnPageChangeListener(pageChangeListener);
                        }
                        // Restores the last page and checks its tab directly, since an unchanged
                        // item need not produce a settled-scroll callback.
                        pager.setCurrentItem(currentPage);
                        checkCurrentTab();
                        break;

                    // Code 9, logged as entered, applies the same mode and menu rule as a finished
                    // scroll.
                    case 9:
                        LogUtil.debug(TAG, "VC已经进入");
                        Tool_Log.getInstance().logPageView("3");
                        showCurrentPage();

                        if (currentPage == 0) {

                            SlidingMenuHelper.openMenu();
                        } else {
                            SlidingMenuHelper.closeMenu();
                        }
                        break;
                    // On exit the menu is opened whatever the page, and the visible list is reset
                    // while currentPage is kept.
                    case 13:
                        LogUtil.debug(TAG, "VC已经退出");
                        SlidingMenuHelper.openMenu();
                        hideCurrentPage();
                        break;
                    case 15:
                        LogUtil.error(TAG, "VC被解冻");
                        // Code 15 refreshes only the list on the current page.
                        switch (currentPage) {
                            case 0:
                                chineseList.refresh();
                                break;
                            case 1:
                                westernList.refresh();
                                break;
                            case 2:
                                japaneseList.refresh();
                                break;
                        }
                        break;
                } // end switch
                break;
        }
    }

    @Override
    public void init() {
        // super.init comes first because everything after it finds views in the inflated layout.
        super.init();
        applySkin();
        tabGroup = (RadioGroup) findViewById(R.id.tabgroup_art_tab);

        findViewById(R.id.menuBtn).setOnClickListener(this);

        findViewById(R.id.tab_artist_chinese).setOnClickListener(this);
        findViewById(R.id.tab_artist_western).setOnClickListener(this);
        findViewById(R.id.tab_artist_japanese).setOnClickListener(this);

        // Resolved here but given its adapter only on the first enter event.
        pager = (ViewPager) findViewById(R.id.viewPager_vcartist);
    }

    @Override
    public void release() {
        applySkin();
    }

    @Override
    public void onClick(View v) {
        // Clicks go to Tool_MonkeyClick with no adapter view, position -1 and this as the
        // listener.
        Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tool_MonkeyClick.getInstance().onClick(0, null, null, parent, view, position, this);
    }
}
