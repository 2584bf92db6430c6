/*
 * Lets the user select songs of one cloud playlist and move or remove them. It has no model of its
 * own: event code 9 takes the FolderModel from the VCMyMusicCloudList view found on UIEventBus,
 * registers as its listener and loads with data key "101"; code 13 unregisters, asks that list to
 * refresh and binds an empty adapter. Move and remove work only between those two events, because
 * both use the list view reference set by code 9.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.melnolin.R;
import com.melnolin.adapter.SongSelectAdapter;
import com.melnolin.custom.component.PlaylistPickDialog;
import com.melnolin.datamodel.FolderModel;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;

/**
 * 我的音乐  - 我的云 - 歌曲编辑
 */
public class VCMyMusicCloudEdit extends LVCBase implements View.OnClickListener, AdapterView.OnItemClickListener ,ItemClickListener {

	public static final String TAG = VCMyMusicCloudEdit.class.getSimpleName();
	
	private ListView listView;
	
	Button selectAllButton;
	
	SongSelectAdapter adapter = null;
	FolderModel dataManager = null;
	
	/**
	 * Starts true so init's addFooter adds one footer; removeFooter resets it so code 13 can add
	 * one again.
	 */
	boolean footerRemoved = true;
	View footer = null;
	
	VCMyMusicCloudList cloudList = null;
	
	/**
	 * @param context 上下文
	 */
	public VCMyMusicCloudEdit(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}
	
	private void removeFooter() {
		if(footer != null) {
			footerRemoved = true;
			listView.removeFooterView(footer);
		}
	}
	
	private void addFooter() {
		if(footerRemoved) {
			footerRemoved = false;
			footer = View.inflate(context, R.layout.loading_footer, null);
			listView.addFooterView(footer);
		}
	}
	
	public void applySkin() {
		setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
		findViewById(R.id.cloud_edit_title_container).setBackgroundColor(
			SkinResources.getColor(context, "rec_main_title_bg_color"));
		findViewById(R.id.edit_title_bg).setBackgroundDrawable(
			SkinResources.getDrawableFromSkin(context, "common_title_bg"));
		findViewById(R.id.edit_action_cancel).setBackgroundDrawable(
			SkinResources.getDrawableFromSkin(context, "common_back"));
		findViewById(R.id.edit_action_bar_splitline).setBackgroundDrawable(
			SkinResources.getDrawableFromSkin(context, "common_splitline"));
		findViewById(R.id.edit_action_selectall).setBackgroundDrawable(
			SkinResources.getDrawableFromSkin(context, "selector_mymusic_edit_select"));
		findViewById(R.id.edit_action_bar_splitline2).setBackgroundDrawable(
			SkinResources.getDrawableFromSkin(context, "common_splitline"));
		findViewById(R.id.action_move).setBackgroundDrawable(
			SkinResources.getDrawable(context, "selector_mymusic_edit"));
		findViewById(R.id.action_remove).setBackgroundDrawable(
			SkinResources.getDrawable(context, "selector_mymusic_edit"));
	}
	
	@Override
	public void onItemAction(int itemClickFlag, String flag, String extra, AdapterView<?> adapter, View v, int position) {
		int id = v.getId();
		if(id == R.id.edit_action_cancel) {
			SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
		} else if(id == R.id.action_move) {
			// 移到歌单
			DbTable[] songs = this.adapter.getSelectedSongs();
			// A null or empty selection only shows a toast; otherwise the pick dialog gets the
			// current folder id and the selected songs.
			if(songs!=null&&songs.length>0) {
				PlaylistPickDialog dialog = new PlaylistPickDialog(context);
				dialog.setFolderId(cloudList.getFolderId());
				dialog.setSongs(songs);
				dialog.show();
			} else {
				Tool_Dialog.getInstance().showToast("没有选中歌曲");
			}
		} else if(id == R.id.action_remove) {
			// 移除单曲
			DbTable[] songs = this.adapter.getSelectedSongs();
			if(songs!=null&&songs.length>0) {
				// Removal sets data key "190", the current folder id and the selected songs, then
				// requests type 6.
				dataManager.setDataKey("190");
				dataManager.setFolderId(cloudList.getFolderId());
				dataManager.setSongs(songs);
				dataManager.requestLoad(536870912, 6);
			} else {
				Tool_Dialog.getInstance().showToast("没有选中歌曲");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		
	}

	@Override
	public void onDataChanged(int flag, int type, int code) {
		if(adapter!=null) {
			// Any result removes the footer once an adapter exists; only success recounts, resets
			// the selection and redraws, and failures show nothing.
			removeFooter();
			if(code==DataModelListener.RET_SUCCESS) {
				dataManager.updateCount();
				adapter.initSelection();
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onEvent(UIEvent msg) {
		switch (msg.type) {
		case R.id.VCMyMusicCloudEdit:
			switch(msg.code) {
			case 9: {
				cloudList = (VCMyMusicCloudList) UIEventBus.getInstance().findView(R.id.VCMyMusicCloudList);
				dataManager = cloudList.getDataManager();
				// Registering here and unregistering in code 13 limits result callbacks to the
				// span between those events.
				dataManager.addListener(this);
				adapter = new SongSelectAdapter(context, dataManager, selectAllButton);
				// Count, then selection reset, then binding: the same order onDataChanged uses
				// after a reload.
				dataManager.updateCount();
				adapter.initSelection();
				listView.setAdapter(adapter);
				
				dataManager.setDataKey("101");
				// Starts the load with key "101" and type 4; the footer added in init stays until
				// onDataChanged reports.
				dataManager.requestLoad(1073741824, 4);
				break;
			}
			case 13: {
				if(dataManager!=null) {
					dataManager.removeListener(this);
					dataManager = null;
				}
				if(cloudList!=null) {
					// The list view is asked to reload before the reference is dropped.
					cloudList.refreshList();
					cloudList = null;
				}
				addFooter();
				if(adapter!=null) {
					adapter.release();
					adapter = null;
				}
				// An adapter with no model keeps the list empty until the next code 9 event.
				if(listView!=null)
					listView.setAdapter(new SongSelectAdapter(context, null, selectAllButton));
				break;
			}
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void init() {
		super.init();
		
		applySkin();
		
		findViewById(R.id.edit_action_cancel).setOnClickListener(this);
		findViewById(R.id.edit_action_selectall).setOnClickListener(this);
		findViewById(R.id.action_move).setOnClickListener(this);
		findViewById(R.id.action_remove).setOnClickListener(this);
		
		// listView is looked up before addFooter, which adds to it.
		listView = (ListView) findViewById(R.id.edit_listView);
		selectAllButton = (Button) findViewById(R.id.edit_action_selectall);
		addFooter();
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void release() {
		applySkin();
	}

	@Override
	public void onClick(View v) {
		// Forwards each click with no flag and position -1 to Tool_MonkeyClick along with this
		// listener.
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}
}
