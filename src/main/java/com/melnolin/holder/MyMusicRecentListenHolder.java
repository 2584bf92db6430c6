/*
 * Drives the expanded action row of a recently played song list: love, add to playlist, download,
 * ringtone and delete, plus an expand button. Every click goes through Tool_MonkeyClick back to
 * onItemAction, which branches on the view id. The love state is the adapter's edit-mode flag, a
 * single value read for whichever row is bound. When a row is expanded for a logged-in user,
 * expand starts a FolderModel query and onDataChanged sets that flag from the reply. Add and
 * remove requests report back through the same callback as toasts.
 */
package com.melnolin.holder;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.MyMusicSongEditAdapter;
import com.melnolin.custom.component.PlaylistPickDialog;
import com.melnolin.dl.DownloadManagerHelper;
import com.melnolin.dl.SongResource.ResourceQuality;
import com.melnolin.datamodel.FolderModel;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.datamodel.DataModelListener;
import com.melnolin.framework.storage.DeviceParams;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.UserSession;

/**
 * 播放过的holder
 */
public class MyMusicRecentListenHolder implements View.OnClickListener,ItemClickListener, DataModelListener{
	private View rootView = null;
	Button expandButton = null;
	TextView playCountText = null;
	TextView downloadCountText = null;
	TextView indexText = null;
	Context context;
	MyMusicSongEditAdapter adapter = null;
	/**
	 * Holds the favourite-status query started by expand. It is replaced on each expand and read
	 * by onDataChanged for type 12.
	 */
	FolderModel dataRequest = null;
	int position;
	ImageView loveIcon =null;
	TextView loveText =null;

	
	public MyMusicRecentListenHolder(Context context, MyMusicSongEditAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}
	/**
	 * This must run before bind or expand, which write into these views. All six clickable views
	 * route to onClick.
	 */
	public void initViews() {
		rootView = View.inflate(context, R.layout.holder_my_music_edit_expanded_3, null);
		rootView.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
		expandButton = (Button)rootView.findViewById(R.id.btnExpand);		
		rootView.findViewById(R.id.layLove).setOnClickListener(this);
		rootView.findViewById(R.id.layAddPlaylist).setOnClickListener(this);
		rootView.findViewById(R.id.layDownload).setOnClickListener(this);
		rootView.findViewById(R.id.layRingtone).setOnClickListener(this);	
		rootView.findViewById(R.id.layDelete).setOnClickListener(this);
		expandButton.setOnClickListener(this);
		loveText = (TextView)rootView.findViewById(R.id.textLove);	
		loveIcon = (ImageView)rootView.findViewById(R.id.imgLove);		
		playCountText = (TextView)rootView.findViewById(R.id.textPlayCount);
		downloadCountText = (TextView)rootView.findViewById(R.id.textDownloadCount);
		indexText = (TextView)rootView.findViewById(R.id.textIndex);	
	}
	

	@Override
	public void onDataChanged(int event_type, int data_type, int arg0) {
		// data_type echoes the second argument given to requestLoad: 8 comes from adding a
		// favourite, 9 from removing one, and 12 from the status query in expand.
		if (data_type == 8) {// 喜欢
			if (arg0 == DataModelListener.RET_SUCCESS) {
				Tool_Dialog.getInstance().showToast("添加最爱成功");
			} else {
				Tool_Dialog.getInstance().showToast("添加最爱失败");
			}

		} else if (data_type == 9) {// 删除喜欢
			if (arg0 == DataModelListener.RET_SUCCESS) {
				Tool_Dialog.getInstance().showToast("取消最爱成功");
			} else {
				Tool_Dialog.getInstance().showToast("取消最爱失败");
			}
		} else if (data_type == 12) { //查看是否为喜爱歌曲			
			// The flag is cleared first so that a failed reply, an empty entry or a song id
			// mismatch all leave the row shown as not loved.
			adapter.setEditMode(false);
			if (dataRequest != null && arg0 == DataModelListener.RET_SUCCESS) {
				DbTable data = dataRequest.getEntry(0);
				DbTable data1 = (DbTable) adapter.getItem(position);
				if (data != null && data1 != null) {
					String dataSongId = data.getValue("pname");
					String data1Songid = data1.getValue("songid");
					// The row counts as loved only when the entry's pname equals the row's songid
					// and pvalue is "1". For example, pname "500", songid "500" and pvalue "0"
					// leave the flag false.
					if (dataSongId != null && data1Songid != null
							&& dataSongId.equals(data1Songid)
							&& "1".equals(data.getValue("pvalue"))) {
						adapter.setEditMode(true);
					}
				}
			}
			if (adapter.getEditMode()) {
				loveIcon.setBackgroundResource(R.drawable.ic_setting_love_all);
				loveText.setText("不爱");
			}else{
				loveIcon.setBackgroundResource(R.drawable.ic_setting_love);
				loveText.setText("最爱");
			}				
		}
	}


	@Override
	public void onItemAction(int event_type, String str1, String str2, AdapterView<?> adapterView, View view, int position) {
		// The branches use the position argument, not the field. Every branch except delete calls
		// toggleItem on it before acting.
		if(view.getId() == R.id.btnExpand) {
			LogUtil.error("HolderMyMusicRecentListen","单击了<展开>");
			adapter.toggleItem(position);
		}else if(view.getId() == R.id.layLove) {
			adapter.toggleItem(position);	
			// A token status of 0 is treated as logged in, and any other value gets the login
			// toast. The download branch below has no such check.
			if ( UserSession.getTokenStatus() == 0) {
			DbTable songs[] = new DbTable[1];
			songs[0] = (DbTable)adapter.getItem(position);
			
			if(songs!= null && songs.length>0){
				if(!"1".equals(songs[0].getValue("status"))){
					Tool_Dialog.getInstance().showToast("无版权");
					Tool_Log.getInstance().logSongShare(songs[0]);
				}else{
					FolderModel folderModel = new FolderModel("190",this);
					folderModel.setSubKey("00");		
					folderModel.setSongs(songs);
					// The current flag picks the request: true sends remove (type 9) and false
					// sends add (type 8). Icon, text and flag flip at once without waiting for the
					// reply, which only produces a toast.
					if(adapter.getEditMode()){	
						folderModel.requestLoad(536870912, 9); //删除喜爱
						loveIcon.setBackgroundResource(R.drawable.ic_setting_love);
						loveText.setText("最爱");
						adapter.setEditMode(false);
					}else{
						folderModel.requestLoad(536870912, 8); //添加喜爱
						loveIcon.setBackgroundResource(R.drawable.ic_setting_love_all);
						loveText.setText("不爱");
						adapter.setEditMode(true);
					}
				}
			}else{
				Tool_Dialog.getInstance().showToast("没有选中歌曲");
			}
		}else{
			Tool_Dialog.getInstance().showToast("亲，需要登录哟！");
		}

		}else if(view.getId() == R.id.layAddPlaylist) {
			adapter.toggleItem(position);		
			
			if ( UserSession.getTokenStatus() == 0) {
				DbTable songs[] = new DbTable[1];
				songs[0] = (DbTable)adapter.getItem(position);
				if(!"1".equals(songs[0].getValue("status"))){
					Tool_Dialog.getInstance().showToast("无版权");
					Tool_Log.getInstance().logSongShare(songs[0]);
				}else{
					PlaylistPickDialog dialog = new PlaylistPickDialog(context);
					dialog.setSongs(songs);
					dialog.show();
				}
			}else{
				Tool_Dialog.getInstance().showToast("亲，需要登录哟！");
			}

		}else if(view.getId() == R.id.layDownload) {
			LogUtil.error("HolderMyMusicRecentListen","单击了<下载>");
			adapter.toggleItem(position);	
			DbTable songs = (DbTable)adapter.getItem(position);
			if(!"1".equals(songs.getValue("status"))){
				Tool_Dialog.getInstance().showToast("无版权");
				Tool_Log.getInstance().logSongShare(songs);
			}else{
				// The song is queued at the audio_effects_low quality whatever the login status.
				DownloadManagerHelper.download(ResourceQuality.audio_effects_low, songs);
			}
		}else if(view.getId() == R.id.layRingtone) {
			adapter.toggleItem(position);
			if ( UserSession.getTokenStatus() == 0) {
				DbTable songs = (DbTable)adapter.getItem(position);
				if(!"1".equals(songs.getValue("status"))){
					Tool_Dialog.getInstance().showToast("无版权");
					Tool_Log.getInstance().logSongShare((DbTable) adapter.getItem(position));
				}else{
					// The return view id and the song are stored in DeviceParams before the UI
					// message is posted.
					DeviceParams.getInstance().putInt("jumpretainid", R.id.viewRecentListen);		
					DeviceParams.getInstance().putObject("jumpretainparas", adapter.getItem(position));
					SlidingMenuHelper.postUiMessage(1, R.id.main_down_layout_button2, null, null, null, R.id.id_main_panel);
				}
			}else{
				Tool_Dialog.getInstance().showToast("亲，需要登录哟！");
			}
		} else if(view.getId() == R.id.layDelete) {
			adapter.deleteSong(position);
		}
	}

	public void bind(int position,boolean isExpanded) {
		this.position = position;
		// The play-count text shows getVisibleView and the download-count text shows the singer
		// name. The index label is 1-based, so position 0 shows "1".
		playCountText.setText(""+adapter.getVisibleView(position));
		downloadCountText.setText(""+adapter.getSingerName(position));
		indexText.setText(""+(position+1));
		// position is already stored at this point, and expand needs it to pick the song it
		// queries.
		if(isExpanded)
			expand();
		else
			collapse();
		// This shows the flag as it stands. An expanded row may change it again when its query
		// reply arrives.
		if(adapter.getEditMode()){
			loveIcon.setBackgroundResource(R.drawable.ic_setting_love_all);
			loveText.setText("不爱");
		}else{
			loveIcon.setBackgroundResource(R.drawable.ic_setting_love);
			loveText.setText("最爱");
		}
	}

	public View getRootView() {
		return rootView;
	}
	
	public void expand() {
		expandButton.setBackgroundResource(R.drawable.ic_edit_expand1);
		// Only logged-in users get the query. The earlier request is reset and dropped first, so
		// onDataChanged reads the one for this row.
		if ( UserSession.getTokenStatus() == 0) {
			if (dataRequest != null) {
				dataRequest.reset();
				dataRequest = null;
			}
			dataRequest = new FolderModel("190", this);
			DbTable[] songs = new DbTable[1];
			songs[0] = (DbTable) adapter.getItem(position);
			dataRequest.setSongs(songs);
			dataRequest.requestLoad(1073741824, 12); // 查看是否为喜欢歌曲

		} 

	}

	public void collapse() {
		expandButton.setBackgroundResource(R.drawable.ic_edit_collapse);
	}

	@Override
	public void onClick(View view) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, position, this);
	}
}
