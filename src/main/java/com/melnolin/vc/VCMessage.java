/*
 * Shows a two-page message center: page 0 lists system messages and page 1 app messages. Both
 * pages are fed from one DmSongDetail data model that reports back through onDataChanged. Entering
 * (event 8) resets to page 0, and event 9 creates fresh adapters and then either loads data or,
 * with the wifi-only preference on and the network not wifi, shows a wifi setting view.
 * onDataChanged splits the loaded rows by ua, mtype and stype into the two lists and labels the
 * tabs with counts. Retry overlays cover both page containers on failure, and their controls
 * trigger a reload.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melnolin.R;
import com.melnolin.adapter.MessageListAdapter;
import com.melnolin.adapter.ViewPagerAdapter;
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

import java.util.ArrayList;

/**
 * 消息中心
 */
public class VCMessage extends LVCBase implements View.OnClickListener, AdapterView.OnItemClickListener, ItemClickListener{
    public static final String TAG = VCMessage.class.getSimpleName();
    /**
     * Created last in init with this as listener; loadData results arrive in onDataChanged, and
     * detailSongs plus the coverItem, artistItem, albumItem and tagItem fields are read from it.
     */
    private DmSongDetail dataManager;

    // ------------------------------------------------------------------------------------------
    // ViewPager
    private ViewPager viewPager = null;
    private ArrayList<View> pageViews = null;
    /**
     * Index of the shown page, set in onPageSelected and on entry; it picks the sys or app tag in
     * onItemClick and which tab to check when scrolling stops.
     */
    int currentPage = 0;
    private View page1 = null;
    private View page2 = null;

    // ------------------------------------------------------------------------------------------
    // 系统消息的列表相关
    FrameLayout firstPageContainer;
    /**
     * These two containers, from page1 and page2, hold each page's list and any overlay placed
     * over it.
     */
    FrameLayout secondPageContainer;
    private ListView systemListView = null;
    // 适配器
    private MessageListAdapter systemAdapter = null;


    // ------------------------------------------------------------------------------------------
    // 应用消息的列表相关
    private ListView appListView = null;
    // 适配器
    private MessageListAdapter appAdapter = null;


    // ------------------------------------------------------------------------------------------
    // 顶部切换按钮
    RadioGroup tabGroup = null;
    private RadioButton systemTab = null;
    private RadioButton appTab = null;

    // ------------------------------------------------------------------------------------------

    public VCMessage(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * One overlay per page, inflated lazily by showRetryView or showWifiSettingView and set back
     * to null by removeRetryViews, so the next show inflates a new one.
     */
    View firstRetryView = null;
    View secondRetryView = null;

    /**
     * True after a successful load; reset on entry so the page-scroll listener knows whether to
     * put up an overlay.
     */
    boolean dataLoaded = false;

    /**
     * dataExist is true when the overlay was already inflated, and only a newly inflated one is
     * added to its container, so repeated calls don't add it twice. The overlay shows its progress
     * bar, which is made clickable and reloads via onItemAction, and hides the retry button.
     */
    final void showRetryView() {
        boolean dataExist = true;
        if (this.firstRetryView == null) {
            dataExist = false;
            this.firstRetryView = View.inflate(this.context, R.layout.common_retrylayout, null);
        }
        this.firstRetryView.findViewById(R.id.commonretry_view_progressbar).setVisibility(View.VISIBLE);
        this.firstRetryView.findViewById(R.id.commonretry_view_progressbar).setOnClickListener(this);

        this.firstRetryView.findViewById(R.id.commonretry_view_btn_retry).setVisibility(View.INVISIBLE);
        if (!dataExist) {
            this.firstPageContainer.addView(this.firstRetryView);
        }

        dataExist = true;
        if (this.secondRetryView == null) {
            dataExist = false;
            this.secondRetryView = View.inflate(this.context, R.layout.common_retrylayout, null);
        }
        this.secondRetryView.findViewById(R.id.commonretry_view_progressbar).setVisibility(View.VISIBLE);
        this.secondRetryView.findViewById(R.id.commonretry_view_progressbar).setOnClickListener(this);

        this.secondRetryView.findViewById(R.id.commonretry_view_btn_retry).setVisibility(View.INVISIBLE);
        if (!dataExist) {
            this.secondPageContainer.addView(this.secondRetryView);
        }
    }

    /**
     * Same lazy inflate-and-add as showRetryView, but it hides the progress bar and shows the
     * button layout. That layout's common_btn_bottom button gets a skinned background and, when
     * clicked, turns wifi-only off and reloads.
     */
    final void showWifiSettingView() {
        boolean dataExist = true;
        if (this.firstRetryView == null) {
            dataExist = false;
            this.firstRetryView = View.inflate(this.context, R.layout.common_retrylayout, null);
        }
        this.firstRetryView.findViewById(R.id.commonretry_view_progressbar).setVisibility(View.INVISIBLE);

        LinearLayout tmpBtnLayout = (LinearLayout) this.firstRetryView.findViewById(R.id.commonretry_view_btn_retry);
        tmpBtnLayout.setVisibility(View.VISIBLE);
        tmpBtnLayout.findViewById(R.id.common_btn_bottom).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_button2"));
        tmpBtnLayout.findViewById(R.id.common_btn_bottom).setOnClickListener(this);
        if (!dataExist) {
            this.firstPageContainer.addView(this.firstRetryView);
        }

        dataExist = true;
        if (this.secondRetryView == null) {
            dataExist = false;
            this.secondRetryView = View.inflate(this.context, R.layout.common_retrylayout, null);
        }
        this.secondRetryView.findViewById(R.id.commonretry_view_progressbar).setVisibility(View.INVISIBLE);

        tmpBtnLayout = (LinearLayout) this.secondRetryView.findViewById(R.id.commonretry_view_btn_retry);
        tmpBtnLayout.setVisibility(View.VISIBLE);
        tmpBtnLayout.findViewById(R.id.common_btn_bottom).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_button2"));
        tmpBtnLayout.findViewById(R.id.common_btn_bottom).setOnClickListener(this);
        if (!dataExist) {
            this.secondPageContainer.addView(this.secondRetryView);
        }
    }

    /**
     * Removes each overlay from its container and nulls the field; an overlay that is already null
     * is skipped.
     */
    private void removeRetryViews() {
        if (this.firstRetryView != null) {
            this.firstPageContainer.removeView(this.firstRetryView);
            this.firstRetryView = null;
        }
        if (this.secondRetryView != null) {
            this.secondPageContainer.removeView(this.secondRetryView);
            this.secondRetryView = null;
        }
    }

    public void applySkin() {
        // Uses a fixed black background, then skins the title bar, menu button, both tabs and the
        // content area.
        this.setBackgroundColor(Color.BLACK);

        this.findViewById(R.id.mymuiscportrait_title_bar).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));
        this.findViewById(R.id.vc_message_ib_menu).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_menu"));

        this.findViewById(R.id.mymuiscportrait_rb_systemmessage).setBackgroundDrawable(SkinResources.getSkinDrawable(context, "common_button", true));
        this.findViewById(R.id.mymuiscportrait_rb_applymessage).setBackgroundDrawable(SkinResources.getSkinDrawable(context, "common_button", true));
        this.findViewById(R.id.vc_message_contain).setBackgroundColor(SkinResources.getColor(context, "mymusic_main_bg_color"));
    }

    @Override
    public void onClick(View view) {
        // The menu button, both tabs, the progress bar and the wifi button all route here; their
        // ids are the cases in onItemAction.
        Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
    }

    @Override
    public void onDataChanged(final int optType, final int offsetIndex, final int rtnCde) {
        // Results that arrive before event 9 has created the adapters are dropped.
        if (this.systemAdapter == null || this.appAdapter == null) {
            return;
        }
        if (rtnCde == DataModelListener.RET_SUCCESS) {//更新成功
            this.dataLoaded = true;
            this.removeRetryViews();
            this.dataManager.updateCount();

            if (dataManager.detailSongs != null) {
                DbTable[] dbTables = dataManager.detailSongs;
                //过滤数据 ，区分系统消息和应用消息
                ArrayList<DbTable> sysMessages = new ArrayList<>();
                ArrayList<DbTable> appMessages = new ArrayList<>();
                // Only rows with ua 00 or 01 are kept; mtype 02 goes to system, otherwise any
                // stype but 150 goes to app. E.g. ua 01 with mtype 02 lands in system, ua 00 with
                // mtype 01 and stype 150 is dropped, and ua 02 is dropped whatever its type.
                for (DbTable dbTable : dbTables) {
                    DbTable songDetailTable = dbTable;
                    if ("00".equals(songDetailTable.getValue("ua"))
                            || "01".equals(songDetailTable.getValue("ua"))) {
                        if ("02".equals(songDetailTable.getValue("mtype"))) {
                            sysMessages.add(songDetailTable);
                        } else if (!"150".equals(songDetailTable.getValue("stype"))) {
                            appMessages.add(songDetailTable);
                        }
                    }
                }
                int systemMsgCount = sysMessages.size();
                // The count is shown only when positive: 3 rows give 系统消息(3), none gives 系统消息 with
                // no suffix.
                String systemMessageStr = String.format("系统消息%s", systemMsgCount > 0 ? ("(" + systemMsgCount + ")") : "");
                this.systemTab.setText(systemMessageStr);

                int appMsgCount = appMessages.size();
                String appMessageStr = String.format("应用消息%s", appMsgCount > 0 ? ("(" + appMsgCount + ")") : "");
                this.appTab.setText(appMessageStr);

                this.systemAdapter.setItems(sysMessages);
                this.appAdapter.setItems(appMessages);
            } else {
                // With no rows at all the labels show (0) and the adapters keep their previous
                // items.
                this.systemTab.setText("系统消息(0)");
                this.appTab.setText("应用消息(0)");
            }
            this.systemAdapter.notifyDataSetChanged();
            this.appAdapter.notifyDataSetChanged();
        } else if (optType == 1073741824) {//网络加载失败，显示重试
            this.showRetryView();
        }
    }

    @Override
    public void onItemAction(int actionType, String tagAction, String tag, AdapterView<?> adapterView, View view, int pos) {
        switch (view.getId()) {
            case R.id.vc_message_ib_menu:
                SlidingMenuHelper.postMessageSeven();
                break;
            case R.id.mymuiscportrait_rb_systemmessage: //点击"系统信息"
                // Only moves the pager when the page differs; the tab check and menu state follow
                // in onPageScrollStateChanged once scrolling stops.
                if (this.currentPage != 0) {
                    this.viewPager.setCurrentItem(0);
                }
                break;
            case R.id.mymuiscportrait_rb_applymessage: //点击"应用信息"
                if (this.currentPage != 1) {
                    this.viewPager.setCurrentItem(1);
                }
                break;

            case R.id.commonretry_view_progressbar:
                // In the retry overlay the progress bar acts as the retry control: it drops both
                // overlays and reloads.
                this.removeRetryViews();
                this.dataManager.loadData(1073741824, 0);
                break;
            case R.id.common_btn_bottom://free wifi
                // Turning the wifi-only preference off lets this and later loads run on any
                // network.
                PrefsStore.getInstance().putBoolean("setting_onlywifi", false);
                this.removeRetryViews();
                this.dataManager.loadData(1073741824, 0);
                break;

            default:
                // Only app-page rows are handled here; clicks tagged sys from page 0 do nothing.
                if (tagAction != null && "app".equals(tagAction)) {
                    DbTable dbTable = (DbTable) this.appAdapter.getItem(pos);
                    // The row's stype picks the target screen, but what opens is a copy of the
                    // matching dataManager field, not the row itself; a null field ends the click.
                    // stype 101 with a non-null coverItem, and stype 150, post nothing.
                    if ("101".equals(dbTable.getValue("stype"))) {
                        if (this.dataManager.coverItem == null) {
                            return;
                        }
                    } else if ("102".equals(dbTable.getValue("stype"))) {//102歌手、103专辑、104标签
                        if (this.dataManager.artistItem == null) {
                            return;
                        }
                        SlidingMenuHelper.postUiMessage(1, R.id.VCRecArtistDetail, null, null, this.dataManager.artistItem.copy(), R.id.id_main_panel);
                    } else if ("103".equals(dbTable.getValue("stype"))) {
                        if (this.dataManager.albumItem == null) {
                            return;
                        }
                        SlidingMenuHelper.postUiMessage(1, R.id.recommend_singer_album_list_item, null, null, this.dataManager.albumItem.copy(), R.id.id_main_panel);
                    } else if ("104".equals(dbTable.getValue("stype"))) {
                        if (this.dataManager.tagItem == null) {
                            return;
                        }
                        SlidingMenuHelper.postUiMessage(1, R.id.rec_gedan_detail_list_item, null, null, this.dataManager.tagItem.copy(), R.id.id_main_panel);
                    } else if ("150".equals(dbTable.getValue("stype"))) {
                    }
                }
                break;
        }
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------
    // 处理事件
    @Override
    public void onEvent(UIEvent event) {
        // Only events of type R.id.VCMessage are handled; all others are ignored.
        switch (event.type) {

            // --------------------------------------------------------------
            // VC事件
            case R.id.VCMessage:
                switch (event.code) {
                    case 8://准备进入
                        LogUtil.debug(TAG, "VC准备进入");
                        // Resets the load state and returns to the first page with the system tab
                        // checked.
                        this.dataLoaded = false;
                        //viewPager切换到第一页
                        if (this.viewPager != null) {
                            this.viewPager.setCurrentItem(0);
                        }
                        this.currentPage = 0;
                        if (this.currentPage == 0) {
                            if (this.tabGroup != null) {
                                this.tabGroup.check(R.id.mymuiscportrait_rb_systemmessage);
                            }
                        } else {
                            if (this.tabGroup != null) {
                                this.tabGroup.check(R.id.mymuiscportrait_rb_applymessage);
                            }
                        }

                        break;
                    case 9: //VC已经进入
                        LogUtil.debug(TAG, "VC已经进入");
                        // Adapters are created anew on each entry, so items from an earlier visit
                        // are dropped; list clicks come back through onItemClick.
                        this.systemAdapter = new MessageListAdapter(this.context);
                        this.systemListView.setAdapter(this.systemAdapter);
                        this.systemListView.setOnItemClickListener(this);

                        this.appAdapter = new MessageListAdapter(this.context);
                        this.appListView.setAdapter(this.appAdapter);
                        this.appListView.setOnItemClickListener(this);

                        // Any exception from opening the menu or starting the load is printed and
                        // swallowed.
                        try {
                            SlidingMenuHelper.openMenu();

                            // With wifi-only on and networkType not 4, no load starts until the
                            // user turns the preference off from the wifi view.
                            if (PrefsStore.getInstance().getBoolean("setting_onlywifi")
                                    && NetworkMonitor.networkType != 4//不是wifi
                            ) {
                                this.showWifiSettingView();
                            } else {
                                this.dataManager.loadData(1073741824, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 13://VC已经退出
                        LogUtil.debug(TAG, "VC已经退出");
                        try {
                            // Overlays are removed on exit, then the adapters and lists are
                            // refreshed where they exist.
                            this.removeRetryViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (this.systemAdapter != null) {
                            this.systemAdapter.notifyDataSetChanged();
                        }
                        if (this.appAdapter != null) {
                            this.appAdapter.notifyDataSetChanged();
                        }
                        if (this.systemListView != null) {
                            this.systemListView.invalidate();
                        }
                        if (this.appListView != null) {
                            this.appListView.invalidate();
                        }
                        break;
                }
                break;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            // Acts only once scrolling has settled.
            if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
                // When the second container has at most one child and nothing has loaded yet, a
                // loading or wifi overlay is put on both pages, following the same wifi-only test
                // as event 9.
                if (secondPageContainer.getChildCount() <= 1 && !dataLoaded) {
                    if (PrefsStore.getInstance().getBoolean("setting_onlywifi")
                            && NetworkMonitor.networkType != 4) {
                        showWifiSettingView();
                    } else {
                        showRetryView();
                    }
                }

                // Syncs the sliding menu and tab with the page: page 0 opens the menu and checks
                // the system tab, and page 1 closes it and checks the app tab.
                if (currentPage == 0) {//显示的是第一页
                    SlidingMenuHelper.openMenu();
                    tabGroup.check(R.id.mymuiscportrait_rb_systemmessage);
                } else {
                    SlidingMenuHelper.closeMenu();
                    tabGroup.check(R.id.mymuiscportrait_rb_applymessage);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Keeps currentPage in step with the pager; onPageScrollStateChanged and onItemClick
            // read it.
            currentPage = arg0;
        }
    };

    @Override
    public void release() {
        this.applySkin();
    }

    @Override
    public void init() {
        super.init();

        // The menu button and both tabs use this view as click listener.
        this.findViewById(R.id.vc_message_ib_menu).setOnClickListener(this);

        this.tabGroup = (RadioGroup) this.findViewById(R.id.mymuiscportrait_rg_options);
        this.systemTab = (RadioButton) this.findViewById(R.id.mymuiscportrait_rb_systemmessage);
        this.appTab = (RadioButton) this.findViewById(R.id.mymuiscportrait_rb_applymessage);
        this.systemTab.setOnClickListener(this);
        this.appTab.setOnClickListener(this);

        //ViewPager初始化
        this.viewPager = (ViewPager) this.findViewById(R.id.mymusicportrait_vp_content);
        this.pageViews = new ArrayList<View>();

        // Both pages are inflated from the same layout, so each id lookup below is scoped to its
        // own page view.
        this.page1 = inflate(this.getContext(), R.layout.mymusicportrait_content_page, null);
        this.page2 = inflate(this.getContext(), R.layout.mymusicportrait_content_page, null);

        this.firstPageContainer = (FrameLayout) this.page1.findViewById(R.id.mymusicportrait_messagepage_container);
        this.secondPageContainer = (FrameLayout) this.page2.findViewById(R.id.mymusicportrait_messagepage_container);

        this.systemListView = (ListView) this.page1.findViewById(R.id.mymusicportrait_messagepage_listview);
        this.appListView = (ListView) this.page2.findViewById(R.id.mymusicportrait_messagepage_listview);

        // applySkin runs after the tabs are found; it looks up its views by id itself.
        this.applySkin();

        this.pageViews.add(this.page1);
        this.pageViews.add(this.page2);

        this.viewPager.setAdapter(new ViewPagerAdapter(this.pageViews));
        this.viewPager.setOnPageChangeListener(this.pageChangeListener);

        // Built last with the fixed arguments 118 and 00 and this as the change listener; no load
        // starts until event 9.
        this.dataManager = new DmSongDetail("118", "00", this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tags the click sys on page 0 or app on page 1, so onItemAction's default branch can tell
        // the lists apart and use the position with appAdapter.getItem.
        if (this.currentPage == 0) {
            Tool_MonkeyClick.getInstance().onClick(0, "sys", null, parent, view, position, this);
        } else if (this.currentPage == 1) {
            Tool_MonkeyClick.getInstance().onClick(0, "app", null, parent, view, position, this);
        }
    }
}
