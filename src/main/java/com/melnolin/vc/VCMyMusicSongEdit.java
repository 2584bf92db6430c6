/*
 * Song-deletion screen shared by two lists. Event code 8 picks the source from the string in
 * event.data: the singles view's songs for "0", the detail view's current songs otherwise. It then
 * registers as a listener on that shared model. Event code 9 builds a selectable adapter and
 * requests a load. The delete button asks for confirmation, then hands the selected songs to the
 * model and requests the delete. onDataChanged re-sorts and resets the selection on each success;
 * for the delete result it also closes the wait dialog and tells the source view to refresh. Event
 * code 13 detaches and empties the list.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melnolin.R;
import com.melnolin.adapter.NSongSelectAdapter;
import com.melnolin.custom.component.DeleteConfirmDialog;
import com.melnolin.datamodel.DmNSong;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;

public class VCMyMusicSongEdit extends LVCBase implements View.OnClickListener, AdapterView.OnItemClickListener, ItemClickListener{

	public static final String TAG = VCMyMusicSongEdit.class.getSimpleName();  
	
	private ListView songListView;
	NSongSelectAdapter adapter = null; 
	DmNSong songData = null;
	/**
	 * Starts true so init's addFooter call adds the footer. onDataChanged removes it and the
	 * release event adds it back.
	 */
	boolean footerRemoved = true;
	
	@Override
	public void onClick(View v){
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}
	
	Button selectButton;
	
	public VCMyMusicSongEdit(Context context){
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
	}
	
	private void removeFooter(){
		if(footerView != null){
			footerRemoved = true;
			songListView.removeFooterView(footerView);
		}
	}

	View footerView = null;
	private void addFooter(){
		if(footerRemoved){
			footerRemoved = false;
			footerView = View.inflate(context, R.layout.component_footer, null);
			songListView.addFooterView(footerView);
		}
	}

	public void refreshSkin(){
		this.setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
		
		findViewById(R.id.localMusicSongsEditTop)
			.setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
		
		findViewById(R.id.localMusicSongsEditTitle)
			.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));
		
		findViewById(R.id.localMusicSongsEditBack)
			.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));
		
		findViewById(R.id.localMusicSongsEditLine1)
			.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
		
		findViewById(R.id.localMusicSongsEditSelectAll)
			.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_mymusic_edit_select"));

		findViewById(R.id.localMusicSongsEditLine2)
			.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
		
		
		findViewById(R.id.localMusicSongsEDITBottomDeleteContainer)
			.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_mymusic_edit"));
	}
	
	
	VCMyMusicNSongDetail detailView = null;
	VCMyMusicNSongSingles singlesView = null;
	@Override
	public void onDataChanged(int id, int operation, int result){
		// A null adapter means the screen was released or never built, so results from the shared
		// model are ignored.
		if(adapter != null){
			removeFooter();
			if(result == DataModelListener.RET_SUCCESS){
				songData.updateCount();
				// Each successful result re-sorts the songs and resets the selection before the
				// list redraws.
				songData.sortSongs();
				adapter.initSelection();
				// Operation 6 is treated as the delete outcome, the same 6 passed with the delete
				// request. Only for it is the wait dialog closed and a toast shown.
				if(operation == 6){
					Tool_Dialog.getInstance().dismissWaitDialog();
					Tool_Dialog.getInstance().showToast("删除成功");
					// The source view is refreshed so it drops the deleted songs: the singles view
					// for list type "0", the detail view for any other type.
					if("0".equals(listType)){
						if(singlesView != null){
							singlesView.updateListAsync();;
						}
					}else{
						if(detailView != null){
							detailView.refreshSongs();
						}
					}
				}
				adapter.notifyDataSetChanged();
			}else{
				// A failed delete closes the wait dialog and shows "delete failed"; a failure of
				// any other operation changes nothing on screen.
				if(operation == 6){
					Tool_Dialog.getInstance().dismissWaitDialog();
					Tool_Dialog.getInstance().showToast("删除失败");
				}
			}
		}
	}
	
	@Override
	public void onItemAction(int tag, String pageId, String param, AdapterView<?> arg0, View view, int index){
		switch(view.getId()){
			case R.id.localMusicSongsEditBack:
				SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
				break;
			case R.id.localMusicSongsEDITBottomDeleteContainer:
				// Declared final so the confirm callback below can use the same array when the
				// user answers.
				final DbTable[] songs =adapter.getSelectedSongs();
				if(songs == null || songs.length <= 0){
					Tool_Dialog.getInstance().showToast("没有选中歌曲");
					return;
				}
				// Nothing is deleted until the user confirms. The message carries the count, so
				// selecting 3 songs asks about deleting 3.
				DeleteConfirmDialog confirmDialog=new DeleteConfirmDialog(context,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The wait dialog opened here is closed only in onDataChanged, when a
						// result with operation 6 arrives.
						Tool_Dialog.getInstance().showWaitDialog("删除中，请稍后");
						songData.setPendingSongs(songs);
						songData.requestLoad(536870912, 6);
					}
				});
				confirmDialog.setMessage("是否确定删除" + songs.length + "首歌曲?");
				confirmDialog.show();
				
				
				break;
		}
	}
	
	String listType = null;
	@Override
	public void onEvent(UIEvent event){
		switch (event.type) {
		case R.id.action_myapp_song_edit:
			switch(event.code){
				case 8:		// 加载
					if(event.data != null){
						// listType chooses the source model here and also which view is refreshed
						// after a delete. A null payload sets it to null, so event code 9 then
						// builds nothing.
						listType = (String)event.data;
						if("0".equals(listType)){
							// Both sources are looked up through viewManager and cast to their
							// concrete types, so those views must be registered under these ids.
							singlesView = (VCMyMusicNSongSingles)viewManager.findView(R.id.vc_mymusic_nsongs_singles);
							songData = singlesView.getSongs();
							songData.addListener(this);
						}else{
							detailView = (VCMyMusicNSongDetail)viewManager.findView(R.id.vc_mymusic_nsongs);
							songData = detailView.getCurrentSongs();
							songData.addListener(this);
						}
					}else{
						listType = null;
					}
					break;
				case 9:
					if(listType != null){
						// Built only when event code 8 chose a source.
						adapter = new NSongSelectAdapter(context, songData, selectButton);
						songData.updateCount();
						songData.sortSongs();
						adapter.initSelection();
						songListView.setAdapter(adapter);
						songData.requestLoad(1073741824, 0);
					}
					break;
				case 13:	// 释放
					// Both branches detach the same way, so any non-null model stops calling back
					// into this screen.
					if("0".equals(listType)){
						if(songData != null){
							songData.removeListener(this);
						}
					}else{
						if(songData != null){
							songData.removeListener(this);
						}
					}
	
					// 加上尾巴
					this.addFooter();
					
					// 清理adapter
					if(adapter != null){
						// This adapter is released rather than cleared. The empty adapter set
						// below then leaves no rows until the next load.
						adapter.release();
						adapter = null;
					}

					// 清理列表数据
					if(songListView != null){
						songListView.setAdapter(new NSongSelectAdapter(context, null, selectButton));
					}
	
					break;
			}
			break;
		}
	}
	
	
	@Override
	public void init(){
		super.init();
		refreshSkin();
		findViewById(R.id.localMusicSongsEditBack).setOnClickListener(this);
		findViewById(R.id.localMusicSongsEditSelectAll).setOnClickListener(this);
		findViewById(R.id.localMusicSongsEDITBottomDeleteContainer).setOnClickListener(this);
		songListView = (ListView)findViewById(R.id.localMusicSongsEDITListView);
		selectButton =(Button)findViewById(R.id.localMusicSongsEditSelectAll);
		// The footer is shown until the model first reports back.
		addFooter();
		songListView.setOnItemClickListener(this);
	}
	
	@Override
	public void release(){
		// Only the skin is reapplied; listener removal and adapter cleanup happen on event code
		// 13.
		refreshSkin();
	}	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
	}

}
