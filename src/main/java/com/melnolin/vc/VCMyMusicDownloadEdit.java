/*
 * Edit view for the download task list. It lets the user toggle the selection of all tasks, hand
 * the checked tasks' songs to a playlist picker dialog, or delete the checked tasks after a
 * confirmation. On the entered event (code 9) it fills a DownloadTaskAdapter from
 * DownloadManagerHelper's task list. On the exited event (code 13) it clears and drops that
 * adapter. Button clicks go through Tool_MonkeyClick with this view, and onItemAction branches on
 * the clicked view's id. The download and delete actions read the checked items from the adapter,
 * so they depend on the entered event having run.
 */
package com.melnolin.vc;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melnolin.R;
import com.melnolin.adapter.DownloadTaskAdapter;
import com.melnolin.custom.component.PlaylistPickDialog;
import com.melnolin.custom.component.UpdateDialog;
import com.melnolin.dl.DownloadManagerHelper;
import com.melnolin.dl.DownloadTask;
import com.melnolin.dl.SongResource;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Version.OnUpdateListener;
import com.melnolin.tool.UserSession;

import java.util.ArrayList;

public class VCMyMusicDownloadEdit extends LVCBase  implements View.OnClickListener,
        AdapterView.OnItemClickListener, ItemClickListener {
    public static final String TAG = VCMyMusicDownloadEdit.class.getSimpleName();
    
    /**
     * Set only between the entered and exited events.
     */
    private DownloadTaskAdapter adapter = null;
    private ListView listView;
    
    public VCMyMusicDownloadEdit(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void init() {
        super.init();
        applySkin();
        
        findViewById(R.id.download_edit_back).setOnClickListener(this);
        
        findViewById(R.id.common_selector).setOnClickListener(this);
        findViewById(R.id.common_download).setOnClickListener(this);
        findViewById(R.id.common_delete).setOnClickListener(this);
        
        listView = (ListView) findViewById(R.id.common_listview);
        listView.setOnItemClickListener(this);
    }
    
    @Override
    public void release() {
        // Release only reapplies the skin.
        applySkin();
    }
    
    /**
     * The select button's drawable comes from getDrawableFromSkin, while delete and download use
     * SkinResources.getDrawable with the same selector name.
     */
    public void applySkin() {
        setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
        
        findViewById(R.id.download_edit_top).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
        findViewById(R.id.download_edit_title_bar).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));
        findViewById(R.id.download_edit_back).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));
        findViewById(R.id.download_edit_split1).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
        findViewById(R.id.common_split2).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
        
        findViewById(R.id.common_selector).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_mymusic_edit_select"));
        findViewById(R.id.common_delete).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_mymusic_edit"));
        findViewById(R.id.common_download).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_mymusic_edit"));
    }
    

    @Override
    public void onClick(View view) {
        // Passes a null command and position -1, so onItemAction handles these clicks by view id.
        Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
    }
    

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int pos, long itemId) {
    }
    

    @Override
    public void onItemAction(int viewType, String commandId, String sessionId, AdapterView<?> parent,
            View itemView, int pos) {
        // Back posts UI message 2 to the main panel. Select toggles the whole selection only when
        // an adapter exists.
        final int id = itemView.getId();
        switch (id) {
        case R.id.download_edit_back:
            SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
            break;
        case R.id.common_selector:
            if (adapter != null) {
                adapter.toggleAll();
            }
            break;
        case R.id.common_download:
            downloadSelected();
            break;
        case R.id.common_delete:
            // Deletion waits for the user: deleteSelected runs only from the dialog's onConfirm,
            // and cancelling leaves every task in place.
            UpdateDialog dialog = new UpdateDialog(context, new OnUpdateListener() {
               
                @Override
                public void onConfirm() {
                    deleteSelected();
                }
               
                @Override
                public void onCancel() {
                }
            }, "是否删除选中的歌曲？", 4);
            dialog.show();
            break;
        }
    }
    
    @Override
    public void onEvent(UIEvent event) {
        // Only events whose type is this view's own id are handled.
        switch (event.type) {
        case R.id.VCMyMusicDownloadEdit:
            switch (event.code) {
            // 准备进入
            case 8:
                break;
            // 已经进入
            case 9:
                // The helper's list is cast to ArrayList, so the cast throws if getTaskList
                // returns another List type.
                ArrayList<DownloadTask> list = (ArrayList<DownloadTask>) DownloadManagerHelper.getTaskList();
                adapter = new DownloadTaskAdapter(context, list);
                // initChecked runs before the adapter is attached and toggleAll runs after. Each
                // entry therefore starts with the selection toggled once from the adapter's
                // initial checked state.
                adapter.initChecked();
                listView.setAdapter(adapter);
                adapter.toggleAll();
               break;
            // 准备退出
            case 12:
                break;
            // 已经退出
            case 13:
                // Clearing and nulling the adapter on exit means the next entry builds a new one
                // from the current task list.
                if (adapter != null) {
                    adapter.clear();
                    adapter = null;
                }
                break;
            }
            break;
        }
    }
    
    private void downloadSelected() {
        // Requires token status 0; otherwise the log-in toast shows. Each non-null checked task's
        // resource is cast to SongResource and turned into a local song record. With at least one
        // record, a PlaylistPickDialog receives the array; with none, the no-songs toast shows. A
        // null checked array shows nothing.
        if (UserSession.getTokenStatus() == 0) {
            ArrayList<DbTable> songs = new ArrayList<DbTable>();
            DownloadTask[] taskArray = adapter.getCheckedItems();
            if (taskArray != null) {
                SongResource res;
                for (DownloadTask task : taskArray) {
                    if (task != null) {
                        res = (SongResource) task.getResource();
                        songs.add(SongResource.toLocalSongRecord(res));
                    }
                }
                DbTable[] array = songs.toArray(new DbTable[songs.size()]);
                if (array != null && array.length > 0) {
                    PlaylistPickDialog dialog = new PlaylistPickDialog(context);
                    dialog.setSongs(array);
                    dialog.show();
                } else {
                    Tool_Dialog.getInstance().showToast("没有选中歌曲");
                }
            }
        } else {
            Tool_Dialog.getInstance().showToast("请先登录");
        }
    }
    
    /**
     * Each checked task is deleted from the download manager and from the adapter by its
     * getTaskId() value. The success toast shows whenever the checked array is non-null, even if
     * it is empty.
     */
    final void deleteSelected() {
        DownloadTask task = null;
        // The checked array is taken once, before the loop. Every task in it is still deleted even
        // though initChecked resets the adapter's checks after each removal.
        DownloadTask[] taskArray = adapter.getCheckedItems();
        if (taskArray != null) {
            for (int i=0; i<taskArray.length; i++) {
                task = taskArray[i];
                if (task != null) {
                    DownloadManagerHelper.deleteTask(task.getTaskId());
                    adapter.removeByTaskId(task.getTaskId()); 
                    adapter.initChecked();
                    adapter.notifyDataSetChanged();
                }
            }
            Tool_Dialog.getInstance().showToast("删除成功");
        }
    }
}
