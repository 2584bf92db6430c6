/*
 * Shows a favourite-songs list backed by a FolderModel with key "318" and sub key "00", with
 * play-all, an edit view, paging on scroll, and an empty or network tip laid over the list
 * container. The entered event attaches an AccordionSongListAdapter. It then either loads with
 * mode 1073741824 or, when the only-wifi setting is on and the network type is not 4, shows a tip
 * whose button turns that setting off. onDataChanged refreshes the list, hides the loading footer
 * at the end of the data, restores the remembered scroll position once per entry, and shows a
 * retry tip when a 1073741824 load fails. Scrolling to the bottom requests more with mode
 * 536870912, and the exited event clears the model, the tip and the adapter.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melnolin.R;
import com.melnolin.adapter.AccordionSongListAdapter;
import com.melnolin.adapter.SelectableSongAdapter;
import com.melnolin.datamodel.FolderModel;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.xlistview.AccordionListView;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.Tool_PlayCtrl;

public class VCMyMusicMyLove extends LVCBase implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, ItemClickListener {
    public static final String TAG = VCMyMusicMyLove.class.getSimpleName();

    /**
     * Position of the last row on screen, set by onScroll and compared with the adapter count to
     * detect the bottom of the list.
     */
    int lastVisibleIndex;
    FrameLayout container = null;
    private AccordionListView listView = null;
    AccordionSongListAdapter adapter = null;
    FolderModel dataManager = null;
    View footerView = null;
    /**
     * First visible row during the last user scroll. -1 means none was recorded, so nothing is
     * restored. The value is kept across exit, so re-entering scrolls back to it after the first
     * successful load.
     */
    int selectionIndex = -1;
    /**
     * True means no footer is attached. hideFooter sets it back but keeps the old view, and
     * showFooter inflates a new one.
     */
    boolean footerHidden = true;
    /**
     * Reset to true by the about-to-enter event, so the position restore happens once per entry.
     */
    boolean firstLoad = true;
    /**
     * One view is shared by the retry and network tips. Null means it is not in the container.
     */
    View emptyView = null;
    /**
     * Last state from onScrollStateChanged, used by onScroll to tell user scrolling apart from
     * other scroll callbacks.
     */
    int scrollState = 0;

    public VCMyMusicMyLove(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    private void initAdapter() {
        if (listView != null) {
            listView.setAdapter(new SelectableSongAdapter(context, listView, null));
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
            footerView = inflate(context, R.layout.layout_listview_footer, null);
            listView.addFooterView(footerView);
        }
    }

    /**
     * Reuses emptyView when it is already in the container and adds it only when it was just
     * inflated. The text tip becomes visible and clickable as a retry. The network tip is hidden
     * but keeps its space (INVISIBLE).
     */
    private void showEmptyView() {
        boolean hasAdded = true;
        if (emptyView == null) {
            emptyView = inflate(context, R.layout.layout_acl_empty, null);
            hasAdded = false;
        }
        emptyView.findViewById(R.id.acl_empty_text_tip).setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.acl_empty_text_tip).setOnClickListener(this);

        emptyView.findViewById(R.id.acl_empty_wifi_tip).setVisibility(View.INVISIBLE);
        if (!hasAdded) {
            container.addView(emptyView);
        }
    }

    /**
     * Same reuse rule as showEmptyView, but with the roles swapped: the text tip is hidden and the
     * network tip with its skinned button is shown and made clickable.
     */
    private void showWifiView() {
        boolean hasAdded = true;
        if (emptyView == null) {
            emptyView = inflate(context, R.layout.layout_acl_empty, null);
            hasAdded = false;
        }
        emptyView.findViewById(R.id.acl_empty_text_tip).setVisibility(View.INVISIBLE);
        LinearLayout wifiView = (LinearLayout) emptyView.findViewById(R.id.acl_empty_wifi_tip);
        wifiView.setVisibility(View.VISIBLE);

        wifiView.findViewById(R.id.common_button).setBackgroundDrawable(
                SkinResources.getDrawableFromSkin(context, "selector_common_button2"));
        wifiView.findViewById(R.id.common_button).setOnClickListener(this);

        if (!hasAdded) {
            container.addView(emptyView);
        }
    }

    /**
     * Nulling the reference makes the next show method inflate and add a new view.
     */
    private void removeEmptyView() {
        if (emptyView != null) {
            container.removeView(emptyView);
            emptyView = null;
        }
    }

    public FolderModel getDataManager() {
        return dataManager;
    }

    @Override
    public void onDataChanged(int mode, int type, int errorcode) {
        if (adapter != null) {
            if (errorcode == DataModelListener.RET_SUCCESS) {
                // The footer goes away only once the model reports the end of its data. Until then
                // it stays as the extra last row that paging relies on.
                if (dataManager.isEndReached()) {
                    hideFooter();
                }

                dataManager.updateCount();
                adapter.initExpanded();
                adapter.notifyDataSetChanged();

                if (firstLoad) {
                    firstLoad = false;
                    // The remembered row is restored only after the first successful load of an
                    // entry; later pages leave the scroll position alone.
                    if (selectionIndex >= 0) {
                        listView.setSelection(selectionIndex);
                    }
                }
            } else {
                LogUtil.info(TAG, "mode >>>>> [1073741824");
                // Only a failed load in the entry and retry mode shows the retry tip. A failed
                // page load leaves the list as it is.
                if (mode == 1073741824) {
                    showEmptyView();
                }
            }
        }
    }

    @Override
    public void onItemAction(int viewType, String commandId, String sessionId, AdapterView<?> parent,
            View itemView, int pos) {
        int id = itemView.getId();

        if (id == R.id.common_back) {
            SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
        }
        else if (id == R.id.acl_empty_text_tip) {
            // Retry removes the tip and repeats the entry load mode.
            removeEmptyView();
            dataManager.requestLoad(1073741824, 7);
        } 
        else if (id == R.id.common_button) {
            // Turning the only-wifi setting off makes this and later entries load without the
            // network-type check showing the tip.
            PrefsStore.getInstance().putBoolean("setting_onlywifi", false);
            removeEmptyView();
            dataManager.requestLoad(1073741824, 7);
        } 
        else if (id == R.id.mymusic_btn_cover) {
            // Play all needs at least one entry. It queues the whole list from index 0 without the
            // per-row status check used for row clicks.
            if (dataManager != null && dataManager.getCount() > 0) {
                java.util.List<DbTable> items = dataManager.getEntries();
                Tool_PlayCtrl.getInstance().setPlayList(items, 0);
            } else {
                Tool_Dialog.getInstance().showToast(R.string.mymusic_empty_playall);
                return;
            }
        } else if (id == R.id.mymusic_btn_edit) {
            SlidingMenuHelper.postUiMessage(1, R.id.VCMyMusicMyLoveEdit, null, null, null,
                    R.id.id_main_panel);
        }

        if (commandId != null && "item".equals(commandId)) {
            LogUtil.error(TAG, "单击了Item:" + pos);
            if (adapter != null && dataManager != null) {
                DbTable record = (DbTable) adapter.getItem(pos);
                if (record != null) {
                    String status = record.getValue("status");
                    if (!"1".equals(status)) {
                        Tool_Dialog.getInstance().showToast("无版权");
                        Tool_Log.getInstance().logSongShare(record);
                        return;
                    }
                    // 开始播放
                    java.util.List<DbTable> array = dataManager.getEntries();
                    Tool_PlayCtrl.getInstance().setPlayList(array, pos);
                }
            }
        }
    }

    @Override
    public void onEvent(UIEvent event) {

        // Only events whose type is R.id.VCMyFavorite are handled.
        switch (event.type) {
        case R.id.VCMyFavorite:
            switch (event.code) {
            case 8:
                LogUtil.debug(TAG, "VC准备进入");
                firstLoad = true;
                break;
            case 9:
                LogUtil.debug(TAG, "VC已经进入");
                adapter = new AccordionSongListAdapter(context, listView, dataManager);
                // The scroll listener is attached here, after adapter is set, because
                // onScrollStateChanged reads the adapter count.
                listView.setOnScrollListener(this);
                adapter.initExpanded();
                listView.setAdapter(adapter);

                dataManager.setDataKey("318");
                // With the only-wifi setting on and a network type other than 4, no load is made
                // until the tip's button is pressed.
                if (PrefsStore.getInstance().getBoolean("setting_onlywifi") 
                        && NetworkMonitor.networkType != 4) {
                    showWifiView();
                } else {
                    dataManager.requestLoad(1073741824, 7);
                }
                break;
            case 12:
                LogUtil.debug(TAG, "VC准备退出");
                break;
            case 13:
                LogUtil.debug(TAG, "VC已经退出");
                // Exit clears the entries, removes any tip, re-adds the footer for the next entry,
                // releases the adapter and installs an empty placeholder adapter.
                if (dataManager != null) {
                    dataManager.clearAll();
                }

                if (emptyView != null) {
                    container.removeView(emptyView);
                    emptyView = null;
                }

                showFooter();
                if (adapter != null) {
                    adapter.release();
                    adapter = null;
                }
                initAdapter();
                break;
            default:
                break;
            }
            break;
        }
    }

    /**
     * Same refresh as a successful onDataChanged, without the footer or position handling. It does
     * nothing outside an entry.
     */
    public void refreshList() {
        if (adapter != null && dataManager != null) {
            dataManager.updateCount();
            adapter.initExpanded();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void init() {
        super.init();
        applySkin();

        findViewById(R.id.common_back).setOnClickListener(this);
        findViewById(R.id.mymusic_btn_cover).setOnClickListener(this);
        findViewById(R.id.mymusic_btn_edit).setOnClickListener(this);

        container = (FrameLayout) findViewById(R.id.mymusic_list_container);
        // listView must be found before showFooter adds the footer to it. The model is created
        // afterwards with this view as its listener.
        listView = (AccordionListView) findViewById(R.id.al_listview);

        showFooter();
        listView.setOnItemClickListener(this);

        dataManager = new FolderModel("318", this);
        dataManager.setSubKey("00");
    }

    @Override
    public void release() {
        // Release only reapplies the skin.
        applySkin();
    }

    /**
     * Looks up each colour and drawable by skin resource name for the title bar, back button,
     * split line and both tool buttons with their icons.
     */
    public void applySkin() {
        setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));

        findViewById(R.id.common_top).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
        findViewById(R.id.common_title_bar).setBackgroundDrawable(
                SkinResources.getDrawableFromSkin(context, "common_title_bg"));

        findViewById(R.id.common_back).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));
        findViewById(R.id.common_split1).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
        findViewById(R.id.mymusic_btn_cover).setBackgroundDrawable(
                SkinResources.getDrawableFromSkin(context, "selector_common_utilbar"));
        findViewById(R.id.mymusic_btn_edit).setBackgroundDrawable(
                SkinResources.getDrawableFromSkin(context, "selector_common_utilbar"));

        findViewById(R.id.mymusic_btn_cover_icon).setBackgroundDrawable(
                SkinResources.getDrawableFromSkin(context, "common_button_playall"));
        findViewById(R.id.mymusic_btn_edit_icon).setBackgroundDrawable(
                SkinResources.getDrawableFromSkin(context, "common_button_batdeal"));

    }

    @Override
    public void onClick(View view) {
        // Passes a null command and position -1, so onItemAction handles these clicks by view id.
        Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int pos, long itemId) {
        // Tags row clicks with the "item" command and the row position.
        Tool_MonkeyClick.getInstance().onClick(0, "item", null, parent, itemView, pos, this);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        // Records the first visible row only while the user drags or flings, so calls caused by
        // layout or setSelection do not overwrite it. Example: first 10 and 8 visible gives
        // lastVisibleIndex 17.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            selectionIndex = firstVisible;
        }
        lastVisibleIndex = firstVisible + visibleCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        // Pages only when the model has more data, scrolling has just stopped, and
        // lastVisibleIndex equals the adapter count. With 20 songs at positions 0 to 19, that
        // position is 20, just past the last song. The data key is set again before each page
        // request.
        scrollState = state;
        if (!dataManager.isEndReached() && (lastVisibleIndex == adapter.getCount())
                && (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {

            // 滚动到底部
            dataManager.setDataKey("318");
            dataManager.requestLoad(536870912, 7);
        }
    }
}
