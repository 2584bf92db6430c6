/*
 * Lets the user add songs to one of their cloud playlists or create a new playlist, driving
 * everything through a FolderModel whose results come back in onDataChanged. show starts loading
 * the folder list. An item click sets data key "190", the folder id and the songs, then requests
 * task 5. The create button opens an InputDialog; a valid name sets data key "108" and the name,
 * then requests task 1. New requests go out only while isLoading is false. Callers must call
 * setSongs before the user picks a folder, or item clicks are ignored.
 */
package com.melnolin.custom.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.melnolin.R;
import com.melnolin.adapter.FolderAdapter;
import com.melnolin.datamodel.FolderModel;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.datamodel.DataModelListener;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.skin.SkinResources;

/**
 * 把歌曲加入云歌单：列出用户的歌单，点选即加入；也可以新建歌单
 */
public class PlaylistPickDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener,
        DataModelListener
{
    FolderAdapter adapter = null;
    FolderModel dataModel = null;
    private DbTable[] songs = null;
    /** 歌曲所在的歌单，不能再加入它 */
    private String folderId = null;

    public PlaylistPickDialog(Context context)
    {
        super(context, R.style.MyDialog);
        View contentView = View.inflate(context, R.layout.dialog_playlist_pick, null);
        // The model starts on data key "108", the same key the create request restores, because an
        // add request switches the model to "190".
        dataModel = new FolderModel("108", this);
        adapter = new FolderAdapter(context, dataModel);
        ListView listView = (ListView) contentView.findViewById(R.id.playlist_pick_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        View createView = contentView.findViewById(R.id.playlist_pick_create);
        View cancelView = contentView.findViewById(R.id.playlist_pick_cancel);
        createView.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_button2"));
        cancelView.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_button2"));
        createView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        setContentView(contentView);
    }

    public void setSongs(DbTable[] songs)
    {
        this.songs = songs;
    }

    public void setFolderId(String folderId)
    {
        this.folderId = folderId;
    }

    @Override
    public void show()
    {
        super.show();
        // Loading starts only after the dialog is visible, so the list fills in when onDataChanged
        // arrives.
        dataModel.requestLoad(DataModelListener.ACTION_LOADMORE, 0);
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.playlist_pick_create)
        {
            new InputDialog(getContext(), new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    String str = ((EditText)view).getEditableText().toString();
                    if (str != null)
                        str = str.trim();
                    // Blank or whitespace-only names and names longer than 10 characters are
                    // refused with a toast. Example: "  rock  " trims to "rock" (4 characters) and
                    // passes these checks.
                    if (("".equals(str)) || (str == null))
                        Tool_Dialog.getInstance().showToast(R.string.mymusic_cloud_create_toast1);
                    else if (str.length() > 10)
                        Tool_Dialog.getInstance().showToast(R.string.mymusic_cloud_create_toast2);
                    else if (adapter.containsFolder(str))
                        Tool_Dialog.getInstance().showToast("名字已存在");
                    else if (!dataModel.isLoading())
                    {
                        // Reached only when no request is in flight; otherwise a valid name is
                        // dropped without any message, and the InputDialog still closes. The key
                        // is set back to "108" because an earlier add may have left it at "190".
                        dataModel.setDataKey("108");
                        dataModel.setFolderName(str);
                        // Task id 1 marks a creation so that onDataChanged can report its failure.
                        // The first argument is the same action code the add request uses.
                        dataModel.requestLoad(536870912, 1);
                    }
                }
            }, "请输入歌单名", "确定", "取消").show();
        }
        else
        {
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        DbTable folder = dataModel.getEntry(position);
        // Clicks on a missing entry, clicks before setSongs or with an empty song array, and
        // clicks while a request is running are all ignored without feedback.
        if (folder == null || songs == null || songs.length == 0 || dataModel.isLoading())
        {
            return;
        }
        // Comparing against the folderId from setFolderId blocks adding songs to the playlist they
        // came from. While folderId is null, equals is false and every folder is allowed.
        if (folder.getValue("folderid").equals(folderId))
        {
            Tool_Dialog.getInstance().showToast("歌曲已在该歌单中");
            return;
        }
        dataModel.setDataKey("190");
        dataModel.setFolderId(folder.getValue("folderid"));
        dataModel.setSongs(songs);
        // Task id 5 marks an add. onDataChanged closes the dialog only on success, so after a
        // failure the user can pick again.
        dataModel.requestLoad(536870912, 5);
    }

    @Override
    public void onDataChanged(int action, int taskId, int ret)
    {
        // Results are told apart by task id: 5 reports the add's success or failure, 1 reports
        // only a failure, and any other task, such as the list load, reports only a not-logged-in
        // result. Whatever the outcome, the count is refreshed and the adapter is redrawn so the
        // list matches the model.
        if (taskId == 5)
        {
            if (ret == RET_SUCCESS)
            {
                Tool_Dialog.getInstance().showToast("添加成功");
                dismiss();
            }
            else
            {
                Tool_Dialog.getInstance().showToast("添加失败");
            }
        }
        else if (taskId == 1 && ret != RET_SUCCESS)
        {
            Tool_Dialog.getInstance().showToast("新建歌单失败");
        }
        else if (ret == RET_NOT_LOGGEDIN)
        {
            Tool_Dialog.getInstance().showToast("请先登录");
        }
        dataModel.updateCount();
        adapter.notifyDataSetChanged();
    }
}
