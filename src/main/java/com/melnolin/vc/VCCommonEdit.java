/*
 * Shows a list of checkable songs from a DmFileList passed in on the enter event, and acts on the
 * checked songs: add them to a playlist or play them. On entry it registers as the list's listener
 * and either starts loading or first shows a confirm bar, depending on the only-wifi preference
 * and the network type. A single lazily inflated bottom bar lives in bottomContainer and switches
 * between a select mode and a confirm mode; data callbacks remove the list footer and either
 * refresh check states or show the select bar. On exit it unregisters, drops the adapter, re-adds
 * the footer and installs an empty SongSelectAdapter.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melnolin.R;
import com.melnolin.adapter.CheckableSongAdapter;
import com.melnolin.adapter.SongSelectAdapter;
import com.melnolin.custom.component.PlaylistPickDialog;
import com.melnolin.datamodel.DmFileList;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.Tool_PlayCtrl;
import com.melnolin.tool.UserSession;

import java.util.Arrays;

public class VCCommonEdit extends LVCBase implements View.OnClickListener, AdapterView.OnItemClickListener, ItemClickListener {
    public static final String TAG        = VCCommonEdit.class.getSimpleName();

    private ListView           listView;
    CheckableSongAdapter       adapter    = null;
    DmFileList                 downloader = null;
    Button editButton;

    // 尾部隐藏
    boolean                    footerHidden = true;
    /**
     * Kept so the same view instance can be removed again.
     */
    View                       footerView = null;

    // 底部工具条
    FrameLayout                bottomContainer = null;
    /**
     * At most one bar exists; null means none is attached, and both show methods reuse it.
     */
    View                       bottomBar    = null;


    public VCCommonEdit(Context c) {
        super(c);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Keys on footerView rather than footerHidden, so once a footer has existed it is removed
     * again on every data callback.
     */
    private void removeFooter() {
        if(footerView!=null) {
            footerHidden = true;
            listView.removeFooterView(footerView);
        }
    }

    /**
     * A fresh footer view is inflated each time it is re-added.
     */
    private void addFooter() {
        if(footerHidden) {
            footerHidden = false;
            footerView = View.inflate(context, R.layout.footer_smallheight, null);
            listView.addFooterView(footerView);
        }
    }

    /** 显示底部编辑条 */
    private void showEditBar() {
        // Stays true when an existing bar is reused, so addView runs only for a newly inflated
        // one; adding a view that already has a parent throws in Android.
        boolean isCreated = true;
        if(bottomBar==null) {
            bottomBar = View.inflate(context, R.layout.library_edit_layout, null);
            isCreated = false;
        }

        bottomBar.findViewById(R.id.select).setVisibility(VISIBLE);
        bottomBar.findViewById(R.id.select).setOnClickListener(this);
        // INVISIBLE hides the confirm buttons while keeping their layout space.
        bottomBar.findViewById(R.id.lastbtnbar).setVisibility(INVISIBLE);

        if(!isCreated) {
            bottomContainer.addView(bottomBar);
        }
    }

    /** 显示底部控制条 */
    private void showPlayBar() {
        boolean isCreated = true;
        if(bottomBar==null) {
            bottomBar = View.inflate(context, R.layout.library_edit_layout, null);
            isCreated = false;
        }

        bottomBar.findViewById(R.id.select).setVisibility(INVISIBLE);
        LinearLayout btnbar = (LinearLayout) bottomBar.findViewById(R.id.lastbtnbar);
        btnbar.setVisibility(VISIBLE);

        // 确定按钮
        View button = btnbar.findViewById(R.id.okbtn);
        // The confirm button is reskinned each time the play bar is shown.
        button.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_button2"));
        btnbar.findViewById(R.id.okbtn).setOnClickListener(this);

        if(!isCreated) {
            bottomContainer.addView(bottomBar);
        }
    }

    /** 隐藏底部控制条 */
    private void hideBottomBar() {
        if(bottomBar!=null) {
            bottomContainer.removeView(bottomBar);
            // Cleared so the next show inflates and adds a new bar.
            bottomBar = null;
        }
    }

    /**应用皮肤*/
    public void applySkin() {
        this.setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));

        // Like the other lookups here, needs the inflated layout, so this runs after super.init.
        View child2 = findViewById(R.id.btnContainer);
        // 应用皮肤
        child2.setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
        findViewById(R.id.titleBgArea).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));
        findViewById(R.id.backBtn).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));
        findViewById(R.id.titleBtnLine).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
        findViewById(R.id.editBtn).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_mymusic_edit_select"));
        findViewById(R.id.titleBtnLine2).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
        findViewById(R.id.createbtn).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_mymusic_edit"));
        findViewById(R.id.playbtn).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_mymusic_edit"));
    }

    @Override
    public void onDataChanged( int dataType, int resultCode, int eventType ) {
        // adapter is null before entry and after exit, so callbacks in those states are ignored.
        if (adapter != null){
            removeFooter();

            // On success the count is refreshed and check states are rebuilt from the loaded flag
            // before redrawing.
            if(eventType == DataModelListener.RET_SUCCESS){
                downloader.updateCount();
                adapter.initChecked(downloader.isLoaded());
                adapter.notifyDataSetChanged();
            }else if(dataType == 1073741824){
                showEditBar();
            }
        }
    }

    @Override
    public void onItemAction(int event, String menuKey, String groupKey, AdapterView<?> parent, View parentView, int position) {
        // A null view maps to -1, which matches no branch.
        int viewId = (parentView==null ? -1 : parentView.getId());
        if(viewId == R.id.backBtn) {  //关闭按钮
            SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);

        } else if (viewId == R.id.createbtn) {  //添加到动作
            LogUtil.error(TAG, "点击了<添加到>");
            // Adding to a playlist needs token status 0 and at least one checked song.
            if (UserSession.getTokenStatus() == 0) {
                if (adapter != null) {
                    DbTable[] result = adapter.getCheckedSongs();
                    if (result != null && result.length > 0) {
                        PlaylistPickDialog dlg = new PlaylistPickDialog(context);
                        dlg.setSongs(result);
                        dlg.show();
                    } else {
                        Tool_Dialog.getInstance().showToast("没有选中歌曲");
                    }
                }
            } else {
                Tool_Dialog.getInstance().showToast("请先登录");
            }
        } else if (viewId == R.id.playbtn) {   //播放动作
            LogUtil.error(TAG, "点击了<播放>");
            if (adapter != null) {
                DbTable[] result = adapter.getCheckedSongs();
                if (result != null && result.length > 0) {
                    // Only the first checked song's status decides; if it is "1", every checked
                    // song is queued from index 0. For example, checked A with status "1" and B
                    // with status "0" queues both.
                    DbTable song = result[0];
                    if("1".equals(song.getValue("status"))) {
                        Tool_PlayCtrl.getInstance().setPlayList(Arrays.asList(result), 0);
                    }
                    else{
                        Tool_Dialog.getInstance().showToast("无版权");
                        Tool_Log.getInstance().logSongShare(song);
                    }
                } else {
                    Tool_Dialog.getInstance().showToast("没有选中歌曲");
                }
            }
        }
        else if(viewId == R.id.select) {
            // The bar is removed before reloading, so a later select result can show a fresh one.
            hideBottomBar();
            if(downloader!= null) {
                downloader.loadData(1073741824, 4);
            }

        } else if(viewId == R.id.okbtn) {
            // Clearing the only-wifi preference means later entries skip the play bar and load
            // straight away.
            PrefsStore.getInstance().putBoolean("setting_onlywifi", false);
            hideBottomBar();
            if(downloader!= null) {
                downloader.loadData(1073741824, 4);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
    }


    @Override
    public void onEvent(UIEvent event) {
        switch (event.type) {
            case R.id.VCCommonEdit:
                switch (event.code) {
                    case 9: {
                        // If no list is passed, setup is skipped and the screen stays as exit left
                        // it.
                        downloader = (DmFileList)event.data;
                        if(downloader != null) {
                            downloader.addListener(this);
                            adapter = new CheckableSongAdapter(context, downloader, editButton);
                            downloader.updateCount();
                            // setAllChecked then initChecked both take the loaded flag, so a list
                            // that has already loaded starts with its songs checked.
                            adapter.setAllChecked(downloader.isLoaded());
                            adapter.initChecked(downloader.isLoaded());
                            listView.setAdapter(adapter);
                            // 仅WiFi设置开启且网络类型不为4时显示操作条
                            boolean isOnlyWifi = PrefsStore.getInstance().getBoolean("setting_onlywifi");
                            if(isOnlyWifi && NetworkMonitor.networkType != 4) {
                                showPlayBar();
                            }
                            else{
                                // With the only-wifi setting off, or a network type of 4, loading
                                // starts at once with no confirm bar.
                                downloader.loadData(1073741824, 4);
                            }
                        }
                        break;
                    }
                    case 13: {
                        // Exit undoes entry: the bar is removed, the listener is unregistered and
                        // the adapter is cleared.
                        hideBottomBar();

                        if (downloader != null) {
                            downloader.removeListener(this);
                            downloader = null;
                        }
                        // Re-adds the footer so it is present for the next entry; removeFooter had
                        // marked it hidden.
                        addFooter();
                        if (adapter != null) {
                            adapter.clear();
                            adapter = null;
                        }
                        if (listView != null) {
                            // An empty SongSelectAdapter replaces the cleared one so the list no
                            // longer shows the old songs.
                            listView.setAdapter(new SongSelectAdapter(context, null, editButton));
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
        }

    }

    @Override
    public void init() {
        super.init();
        applySkin();

        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.editBtn).setOnClickListener(this);
        findViewById(R.id.createbtn).setOnClickListener(this);
        findViewById(R.id.playbtn).setOnClickListener(this);
        // These views must be resolved before addFooter, which uses listView.
        bottomContainer = (FrameLayout) findViewById(R.id.bottomContainer2);
        listView = (ListView) findViewById(R.id.play_listView);
        editButton = (Button)findViewById(R.id.editBtn);

        // The list starts with a footer that is removed when the first data callback arrives.
        addFooter();
        listView.setOnItemClickListener(this);
    }

    @Override
    public void release() {
        applySkin();
    }

}
