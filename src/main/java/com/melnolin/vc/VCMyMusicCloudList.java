/*
 * Shows the songs of one cloud folder in an accordion list and lets the user play a row, play the
 * whole folder, or open the edit view. Lifecycle events drive it. The about-to-enter event (code
 * 8) stores the folder id and name from the event record. The entered event (code 9) builds an
 * AccordionSongAdapter2 over a FolderModel and asks the model to load. The exited event (code 13)
 * clears the model and swaps in an empty placeholder adapter. The model reports back through
 * onDataChanged, which hides the loading footer and refreshes the adapter. Clicks are handed to
 * Tool_MonkeyClick together with this view, and onItemAction branches on the view id and on the
 * "item" command that onItemClick passes.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.AccordionSongAdapter2;
import com.melnolin.adapter.SelectableSongAdapter;
import com.melnolin.datamodel.FolderModel;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.xlistview.AccordionListView;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.Tool_PlayCtrl;

public class VCMyMusicCloudList extends LVCBase implements View.OnClickListener, AdapterView.OnItemClickListener, ItemClickListener {
    public static final String TAG = VCMyMusicCloudList.class.getSimpleName();

    public AccordionListView accordionList;
    private AccordionSongAdapter2 adapter;
    private TextView titleText;

    /**
     * Created in init with key "101" and this view as its listener. onEvent, onDataChanged and
     * refreshList dereference it, so init must have run before any events arrive.
     */
    FolderModel dataManager = null;
    View footerView = null;
    /**
     * True means no footer is attached, so the first showFooter call adds one. hideFooter sets it
     * back to true but keeps the old view reference.
     */
    boolean footerRemoved = true;
    String folderId = null;
    /**
     * folderId is replaced on every about-to-enter event. folderName is replaced only when the
     * event carries a record, so an event with null data keeps the previous name (initially "-1").
     */
    String folderName = "-1";

    public VCMyMusicCloudList(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Leaves the list with a SelectableSongAdapter that has no data, so after exit the list no
     * longer points at the released AccordionSongAdapter2.
     */
    private void initAdapter() {
        if (accordionList != null) {
            accordionList.setAdapter(new SelectableSongAdapter(context, accordionList, null));
        }
    }


    private void hideFooter() {
        if (footerView != null) {
            footerRemoved = true;
            accordionList.removeFooterView(footerView);
        }
    }

    /**
     * Inflates a fresh footer each time one is attached. The flag stops a second footer from being
     * added while one is already on the list.
     */
    private void showFooter() {
        if (footerRemoved) {
            footerRemoved = false;
            footerView = inflate(context, R.layout.layout_listview_footer, null);
            accordionList.addFooterView(footerView);
        }
    }

    public String getFolderId() {
        return folderId;
    }

    /**
     * Type 6 shows the delete-result toast (success or failure) even when no adapter exists.
     * Everything else is skipped once the exit event has nulled adapter. With an adapter, the
     * footer is hidden on any result, but the count and list are refreshed only on RET_SUCCESS.
     * Type 3 additionally calls getVisibleView(-1) before the rows are re-expanded.
     */
    @Override
    public void onDataChanged(int mode, int type, int errorcode) {

        if (type == 6) {
            if (errorcode == DataModelListener.RET_SUCCESS) {
                Tool_Dialog.getInstance().showToast("删除歌曲成功");
            } else {
                Tool_Dialog.getInstance().showToast("删除歌曲失败");
            }
        }
        if (adapter != null) {
            hideFooter();
            if (errorcode == DataModelListener.RET_SUCCESS) {
                dataManager.updateCount();
                if (type == 3) {
                    adapter.getVisibleView(-1);
                }
                adapter.initExpanded();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemAction(int viewType, String commandId, String sessionId, AdapterView<?> parent,
                             View itemView, int pos) {
        int id = itemView.getId();

        // The back button posts UI message 2 with -1 to the main panel.
        if (id == R.id.common_back) {
            SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
        } else if (commandId != null && "item".equals(commandId)) {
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
        } else if (id == R.id.mymusic_btn_cover) {
            LogUtil.error(TAG, "单击了<播放全部>");
            if (adapter != null && dataManager != null) {
                DbTable record = (DbTable) adapter.getItem(0);
                if (record != null) {
                    String status = record.getValue("status");
                    if (!"1".equals(status)) {
                        Tool_Dialog.getInstance().showToast("无版权");
                        Tool_Log.getInstance().logSongShare(record);
                        return;
                    }
                    // 开始播放
                    java.util.List<DbTable> array = dataManager.getEntries();
                    Tool_PlayCtrl.getInstance().setPlayList(array, 0);
                }
            }
        } else if (id == R.id.mymusic_btn_edit) {
            LogUtil.error(TAG, "单击了<编辑>");
            // Opens the VCMyMusicCloudEdit view in the main panel through UI message 1.
            SlidingMenuHelper.postUiMessage(1, R.id.VCMyMusicCloudEdit, null, null, null,
                    R.id.id_main_panel);
        }


    }

    @Override
    public void onEvent(UIEvent event) {

        // Events are matched by code only, whatever their type. Code 9 relies on code 8 having run
        // first, because it uses the folderId that code 8 stored.
        switch (event.code) {
        case 8:
            LogUtil.debug(TAG, "VC准备进入");

            if (event.data == null) {
                // With no record, the folder id becomes "-1" and the title keeps the earlier name.
                folderId = "-1";
            } else {
                DbTable record = (DbTable) event.data;
                folderId = record.getValue("folderid");
                folderName = record.getValue("foldername");
            }

            // A null name is shown as a single space.
            titleText.setText("" + (folderName == null ? " " : folderName));
            break;
        case 9:
            LogUtil.debug(TAG, "VC已经进入");

            // The adapter is built over the same model that reports through onDataChanged. The
            // adapter and the model both receive the folder id before the load is requested.
            adapter = new AccordionSongAdapter2(context, accordionList, dataManager);
            adapter.setCurrentFolderId(folderId);
            adapter.initExpanded();
            accordionList.setAdapter(adapter);

            dataManager.setFolderId(folderId);
            dataManager.setDataKey("101");
            dataManager.requestLoad(1073741824, 4);
            break;
        case 12:
            LogUtil.debug(TAG, "VC准备退出");
            break;
        case 13:
            LogUtil.debug(TAG, "VC已经退出");
            // Exit clears the loaded entries and re-adds the footer so it shows on the next entry
            // until data arrives. It then releases the adapter; nulling it makes later
            // onDataChanged calls skip the list refresh.
            if (dataManager != null) {
                dataManager.clearAll();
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
    }

    public FolderModel getDataManager() {
        return dataManager;
    }

    @Override
    public void init() {
        super.init();
        applySkin();

        // The list must be found before showFooter, which adds the footer to it. The model is
        // created last, with this view as its listener.
        accordionList = (AccordionListView) findViewById(R.id.accordion_list);
        accordionList.setOnItemClickListener(this);

        titleText = (TextView) findViewById(R.id.common_title);

        findViewById(R.id.common_back).setOnClickListener(this);
        findViewById(R.id.mymusic_btn_cover).setOnClickListener(this);
        findViewById(R.id.mymusic_btn_edit).setOnClickListener(this);

        showFooter();
        dataManager = new FolderModel("101", this);
    }

    @Override
    public void release() {
        // Release only reapplies the skin colours and drawables.
        applySkin();
    }

    /**
     * Same refresh as a successful onDataChanged, without the footer and type handling. It does
     * nothing before the entered event or after the exited one.
     */
    public void refreshList() {
        if (adapter != null && dataManager != null) {
            dataManager.updateCount();
            adapter.initExpanded();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up each colour and drawable by skin resource name and applies it to the title bar,
     * back button, split line and both tool buttons with their icons.
     */
    public void applySkin() {
        setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));

        findViewById(R.id.common_top).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
        findViewById(R.id.common_title_bar).setBackgroundDrawable(
                SkinResources.getDrawableFromSkin(context, "common_title_bg"));
        findViewById(R.id.common_back).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));
        findViewById(R.id.common_split1).setBackgroundDrawable(
                SkinResources.getDrawableFromSkin(context, "common_splitline"));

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
        // Passes a null command and position -1, so onItemAction handles these clicks by view id
        // alone.
        Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int pos, long itemId) {
        // Tags row clicks with the "item" command and the row position, which onItemAction uses to
        // pick the record.
        Tool_MonkeyClick.getInstance().onClick(0, "item", null, parent, itemView, pos, this);

    }

}
