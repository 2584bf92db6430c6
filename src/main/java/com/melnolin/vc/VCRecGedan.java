/*
 * Shows either recommended albums or the recommended gedan list, with one DmFileList model for
 * each, chosen by currentType. onEvent drives it from lifecycle codes: 8 sets the type and title,
 * 9 runs onEnter to attach an adapter and request the first page, 13 runs onLeave to clear it, and
 * 15 only redraws. With the wifi-only setting on, a load can be held back behind a tip whose
 * button turns the setting off and loads; a failed load shows a retry view instead. Scroll
 * positions are kept per type and restored on the first successful load after each entry.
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
import com.melnolin.adapter.AlbumGedanAdapter;
import com.melnolin.datamodel.DmFileList;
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
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;

/**
 * 推荐专辑和推荐歌单列表
 */
public class VCRecGedan extends LVCBase implements View.OnClickListener, AdapterView.OnItemClickListener, CacheManagerProvider, ScrollCallback, ItemClickListener {
    public static final String TAG = VCRecGedan.class.getSimpleName();
    /**
     * 专辑列表视图
     */
    private ListView listView = null;

    /**
     * 专辑列表适配类对象
     */
    AlbumGedanAdapter adapter = null;

    /**
     * 歌单数据模型类
     */
    DmFileList gedanModel = null;

    /**
     * 专辑数据模型对象
     */
    DmFileList albumModel = null;

    /**
     * ListView下尾部视图
     */
    View footerView = null;

    /**
     * 当前显示的专辑还是歌单
     */
    int currentType = -1;

    /**
     * 歌单当前浏览位置
     */
    int gedanScrollPos = -1;

    /**
     * 专辑当前浏览位置
     */
    int albumScrollPos = -1;

    /**
     * 当前页面的标题
     */
    TextView titleView = null;

    /**
     * True while no footer is attached; it starts true so init's showFooter adds one.
     */
    boolean footerRemoved = true;

    /**
     * Raised on each code 8 event so the first success after entering restores that type's saved
     * position.
     */
    boolean firstLoad = true;

    // 无线网络提示信息

    FrameLayout wifiContainer = null;

    /**
     * One view shared by the wifi tip and the retry state; it is non-null exactly while it sits
     * inside wifiContainer, which the show and hide methods keep in step.
     */
    View wifiView = null;

    public VCRecGedan(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * 显示歌单或专辑
     */
    private void onEnter() {

        // Album branch; the gedan branch below does the same with gedanModel.
        if (currentType == R.id.VCRecAlbum) {
            adapter = new AlbumGedanAdapter(context, currentType, albumModel);
            // A new scroll listener wraps each new adapter.
            listView.setOnScrollListener(new BCacheScrollListener(this, this, adapter));
            listView.setAdapter(adapter);

            // With the setting on, every networkType other than 4 shows the tip and leaves the
            // load to its button.
            if (PrefsStore.getInstance().getBoolean("setting_onlywifi")) {
                // 只有在WIFI下才加载
                if (NetworkMonitor.networkType != 4) {
                    showWifiTip();
                } else {
                    albumModel.requestLoad(1073741824, 0);
                }
            } else {
                // 任何网络都加载
                albumModel.requestLoad(1073741824, 0);
            }
        } else if (currentType == R.id.VCRecGedan) {
            adapter = new AlbumGedanAdapter(context, currentType, gedanModel);
            listView.setOnScrollListener(new BCacheScrollListener(this, this, adapter));
            listView.setAdapter(adapter);

            if (PrefsStore.getInstance().getBoolean("setting_onlywifi")) {
                // 只有在WIFI下才加载
                if (NetworkMonitor.networkType != 4) {
                    showWifiTip();
                } else {
                    gedanModel.requestLoad(1073741824, 0);
                }
            } else {
                // 任何网络都加载
                gedanModel.requestLoad(1073741824, 0);
            }
        }
    }

    /**
     * 离开视图时隐藏提示并释放适配类
     */
    private void onLeave() {
        // The tip is removed, the footer is put back for the next entry and the adapter is
        // cleared, then an empty adapter makes the list drop the old rows.
        hideWifiTip();
        showFooter();

        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }

        resetAdapter();
    }

    /**
     * 重置适配类
     */
    private void resetAdapter() {
        if (listView != null) {
            listView.setAdapter(new AlbumGedanAdapter(context, currentType, null));
        }
    }

    /**
     * 隐藏底部布局
     */
    private void hideFooter() {
        // Removed after each successful load; footerRemoved lets showFooter add it again on the
        // next entry.
        if (footerView != null) {
            footerRemoved = true;
            listView.removeFooterView(footerView);
        }
    }

    /**
     * 显示底部布局
     */
    private void showFooter() {
        // An attached footer is left as is; there is no progress or hint view to reset here.
        if (footerRemoved) {
            footerRemoved = false;
            footerView = View.inflate(context, R.layout.list_footer, null);
            listView.addFooterView(footerView);
        }
    }

    private void showRetry() {
        // added turns false only when a new view is inflated, so a view already in the container
        // is not added twice.
        boolean added = true;

        if (wifiView == null) {
            added = false;
            wifiView = View.inflate(context, R.layout.retry_tip, null);
        }

        wifiView.findViewById(R.id.retry_progress).setVisibility(View.VISIBLE);
		// The progress view is itself the click target; its id is matched by onItemAction's
		// retry_progress branch.
		wifiView.findViewById(R.id.retry_progress).setOnClickListener(this);
        // Hides the button row in case the shared view was showing the wifi tip.
        wifiView.findViewById(R.id.retry_try).setVisibility(View.INVISIBLE);

        if (!added) {
            wifiContainer.addView(wifiView);
        }
    }

    /**
     * 显示提示，在非WIFI环境中
     */
    private void showWifiTip() {
        // Same reuse rule as showRetry, with the progress hidden and the button row shown.
        boolean added = false;

        if (wifiView == null) {
            wifiView = View.inflate(context, R.layout.retry_tip, null);
        } else {
            added = true;
        }

        wifiView.findViewById(R.id.retry_progress).setVisibility(View.INVISIBLE);
        LinearLayout retry = (LinearLayout)wifiView.findViewById(R.id.retry_try);
        retry.setVisibility(View.VISIBLE);
        retry.findViewById(R.id.retry_try_button).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_button2"));
        retry.findViewById(R.id.retry_try_button).setOnClickListener(this);

        if (!added) {
            wifiContainer.addView(wifiView);
        }
    }

    /**
     * 隐藏WIFI提示
     */
    private void hideWifiTip() {
        if (wifiView != null) {
            wifiContainer.removeView(wifiView);
            // Dropping the view means the next show inflates a fresh one.
            wifiView = null;
        }
    }

    @Override
    public BCacheManager getCacheManager() {
        return OMApplication.getInstance().getCacheManager();
    }

    @Override
    public void onDataChanged(int sourceId, int modelType, int what) {
        // Results are handled for currentType's model, whichever model sent them.
        if (adapter != null) {
            if (currentType == R.id.VCRecAlbum) {
                if (what == DataModelListener.RET_SUCCESS) {
                    // The footer goes after every successful load; no later page is requested from
                    // scrolling in this class.
                    hideFooter();
                    albumModel.updateCount();
                    adapter.notifyDataSetChanged();

                    if (firstLoad) {
                        firstLoad = false;
                        if (albumScrollPos > -1) {
                            listView.setSelection(albumScrollPos);
                        }
                    }
                } else {
                    // Only failures with sourceId 1073741824, the value every load in this file
                    // passes, bring up the retry view.
                    if (sourceId == 1073741824) {
                        showRetry();
                    }
                }
            } else if (currentType == R.id.VCRecGedan) {
                if (what == DataModelListener.RET_SUCCESS) {
                    hideFooter();
                    gedanModel.updateCount();
                    adapter.notifyDataSetChanged();

                    if (firstLoad) {
                        firstLoad = false;
                        if (gedanScrollPos > -1) {
                            listView.setSelection(gedanScrollPos);
                        }
                    }
                } else {
                    if (sourceId == 1073741824) {
                        showRetry();
                    }
                }
            }
        }
    }

    @Override
    public void onItemAction(int accept, String nid, String sp, AdapterView<?> parent, View itemView, int position) {
        int id = itemView.getId();
		if (id == R.id.mainmenu_list_header_left_button) {// 弹出左侧菜单
            SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
        } else if(nid != null && "item".equals(nid)) {
            // Each type opens its own detail item id with the record at the tapped position and
            // logs a page view.
            if (currentType == R.id.VCRecAlbum) {
                if (albumModel != null) {
                    // Positions outside 0 to count - 1 are ignored.
                    if (position > -1 && position < albumModel.getCount()) {
                        SlidingMenuHelper.postUiMessage(1, R.id.recommend_singer_album_list_item, null, null, albumModel.getSubItem(position), R.id.id_main_panel);
                        Tool_Log.getInstance().logPageView("1.2.1");
                    }
                }
            } else if (currentType == R.id.VCRecGedan) {
                if (gedanModel != null) {
                    if (position > -1 && position < gedanModel.getCount()) {
                        SlidingMenuHelper.postUiMessage(1, R.id.rec_gedan_detail_list_item, null, null, gedanModel.getSubItem(position), R.id.id_main_panel);
                        Tool_Log.getInstance().logPageView("1.4.1");
                    }
                }
            }
        } else if (id == R.id.retry_progress) {
			hideWifiTip();

			if (currentType == R.id.VCRecAlbum) {
				albumModel.requestLoad(1073741824, 0);
			} else if (currentType == R.id.VCRecGedan) {
				gedanModel.requestLoad(1073741824, 0);
			}
		} else if (id == R.id.retry_try_button) {
            // Turns the wifi-only setting off for good, so later onEnter calls load on any
            // network.
            PrefsStore.getInstance().putBoolean("setting_onlywifi", false);
            hideWifiTip();

            if (currentType == R.id.VCRecAlbum) {
                albumModel.requestLoad(1073741824, 0);
            } else if (currentType == R.id.VCRecGedan) {
                gedanModel.requestLoad(1073741824, 0);
            }
        }
    }

    int lastVisible;

    int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    @Override
    public void onListScrollState(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Finger scrolls and flings save the first visible row under the current type, so each
        // list keeps its own position.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            if (currentType == R.id.VCRecAlbum) {
                this.albumScrollPos = firstVisibleItem;
            } else if (currentType == R.id.VCRecGedan) {
                gedanScrollPos = firstVisibleItem;
            }
        }

        lastVisible = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onEvent(UIEvent event) {
        // Only event types R.id.VCRecAlbum and R.id.VCRecGedan are handled; the inner switch acts
        // on event.code.
        switch (event.type) {
            case R.id.VCRecAlbum:
                switch (event.code) {
                    case 8:
                        LogUtil.debug(TAG, "VC准备进入");
						Tool_Log.getInstance().logPageView("1.2");
                        firstLoad = true;
                        // currentType must be set here before code 9 arrives, or onEnter matches
                        // neither branch and loads nothing.
                        currentType = R.id.VCRecAlbum;
                        titleView.setText("专辑推荐");
                        break;
                    case 9:
                        LogUtil.debug(TAG, "VC已经进入");
                        onEnter();
                        break;
                    case 12:
                        LogUtil.debug(TAG, "VC准备退出");
                        break;
                    case 13:
                        LogUtil.debug(TAG, "VC已经退出");
                        onLeave();
                        break;
                    case 15:
                        LogUtil.debug(TAG, "VC解冻进入");

                        // Code 15 only redraws the adapter already in place; nothing is reloaded.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
                break;
            case R.id.VCRecGedan:
                switch (event.code) {
                    case 8:
                        LogUtil.debug(TAG, "VC准备进入");
                        firstLoad = true;
                        currentType = R.id.VCRecGedan;
                        titleView.setText("歌单推荐");
                        break;
                    case 9:
                        LogUtil.debug(TAG, "VC已经进入");
						Tool_Log.getInstance().logPageView("1.4");
                        onEnter();
                        break;
                    case 12:
                        LogUtil.debug(TAG, "VC准备退出");
                        break;
                    case 13:
                        LogUtil.debug(TAG, "VC已经退出");
                        onLeave();
                        break;
                    case 15:
                        LogUtil.debug(TAG, "VC解冻进入");

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 应用最新的皮肤资源
     */
    public void applySkin() {
        // Reapplies background colors and drawables from the current skin by key, so it can run
        // again after a skin change.
        setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
        // 设置标题背景色
        findViewById(R.id.mainmenu_list_header_bg).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
        // 设置标题背景图
        findViewById(R.id.mainmenu_list_header_right_button).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));
        // 设置返回按钮图标
        findViewById(R.id.mainmenu_list_header_left_button).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));
        // 设置标题下的分割线
        findViewById(R.id.mainmenu_list_header_bottom_shadow).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
    }

    @Override
    public void init() {
        super.init();
        applySkin();
        findViewById(R.id.mainmenu_list_header_left_button).setOnClickListener(this);
        // 当前显示的是推荐专辑还是推荐歌单的名称
        titleView = (TextView)findViewById(R.id.mainmenu_list_header_text);
        // 用于包含wifi提示视图的容器
        wifiContainer = (FrameLayout)findViewById(R.id.container_ll_retry_tip);
        listView = (ListView)findViewById(R.id.mainmenu_list_listview);
        // showFooter adds to listView, so it must follow the lookup above.
        showFooter();
        //推荐专辑数据模型
        albumModel = new DmFileList("353", "00", this);
        // Both models use a page size of 30.
        albumModel.setPageSize(30);
        //推荐歌单数据模型
        gedanModel = new DmFileList("355", "00", this);
        gedanModel.setPageSize(30);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unlike onClick, row taps pass the "item" tag and the list itself.
        Tool_MonkeyClick.getInstance().onClick(0, "item", null, parent, view, position, this);
    }
}
