/*
 * Edit screen for the recently-played list. It borrows the song data model owned by
 * VCMyMusicRecentListen and shows it through a selectable adapter, so the user can add checked
 * songs to a playlist or delete them. Event code 9 attaches to that model and requests a load, and
 * onDataChanged refreshes the list when the model reports back. Event code 13 detaches and resets
 * the list to an empty adapter. Clicks are passed to Tool_MonkeyClick with this view as the item
 * listener, and onItemAction branches on the clicked view's id. init must run before these events,
 * because it finds the list view and adds the footer that the other steps remove and re-add.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melnolin.R;
import com.melnolin.adapter.SelectableSongAdapter2;
import com.melnolin.custom.component.PlaylistPickDialog;
import com.melnolin.datamodel.DmNSong;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.UserSession;

public class VCMyMusicRecentListenEdit extends LVCBase implements View.OnClickListener, AdapterView.OnItemClickListener, ItemClickListener{

	public static final String TAG = VCMyMusicRecentListenEdit.class.getSimpleName();  
	private ListView recentListView;
	SelectableSongAdapter2 adapter = null; 
	DmNSong songData = null;
	/**
	 * Starts true so that the first addFooter call, from init, inflates and adds the footer. The
	 * two footer methods flip it, so the footer is added at most once per removal.
	 */
	boolean footerRemoved = true;

	@Override
	public void onClick(View v){
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	Button selectButton;

	public VCMyMusicRecentListenEdit(Context context){
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Called when the model answers. footerView stays non-null after the first add, so later calls
	 * set the flag again and ask the list to remove the same view.
	 */
	private void removeFooter(){
		if(footerView != null){
			footerRemoved = true;
			recentListView.removeFooterView(footerView);
		}
	}

	View footerView = null;
	/**
	 * Inflates a fresh footer only after the previous one was removed. Calling it from both init
	 * and the release event therefore never stacks two footers.
	 */
	private void addFooter(){
		if(footerRemoved){
			footerRemoved = false;
			footerView = View.inflate(context, R.layout.component_footer, null);
			recentListView.addFooterView(footerView);
		}
	}

	/**
	 * Reapplies skin colours and drawables, looked up by key name, to the background, header and
	 * bottom-bar views. It is called from init and release.
	 */
	public void refreshSkin(){
		this.setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));

		findViewById(R.id.localMusicRecentListenEditTop)
		.setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));

		findViewById(R.id.localMusicRecentListenEditTitle)
		.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));

		findViewById(R.id.localMusicRecentListenEditBack)
		.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));

		findViewById(R.id.localMusicRecentListenEditLine1)
		.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));

		findViewById(R.id.localMusicRecentListenEditSelectAll)
		.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_mymusic_edit_select"));

		findViewById(R.id.localMusicRecentListenEditLine2)
		.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));


		findViewById(R.id.localMusicRecentListenEditBottomSearch)
		.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_mymusic_edit"));

		findViewById(R.id.localMusicRecentListenEditBottomDelete)
		.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_mymusic_edit"));
	}


	@Override
	public void onDataChanged(int id, int operation, int result){
		// A null adapter means the screen has been released, so late callbacks from the shared
		// model are ignored. The footer is dropped on any result, but counts, checks and the
		// redraw only happen on success.
		if(adapter != null){
			removeFooter();
			if(result == DataModelListener.RET_SUCCESS){
				songData.updateCount();
				// The selection is cleared after every successful result, including a delete, so
				// the user checks songs again afterwards.
				adapter.resetChecked();
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemAction(int tag, String pageId, String param, AdapterView<?> arg0, View view, int index){
		int vId = view.getId();
		if(vId == R.id.localMusicRecentListenEditBack){
			SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
		}else if(vId == R.id.localMusicRecentListenEditBottomSearch){
			// Adding to a playlist requires a login: any token status other than 0 shows a "please
			// log in" toast and stops.
			if(UserSession.getTokenStatus() != 0){
				Tool_Dialog.getInstance().showToast("亲，需要登录哟！");
				return;
			}
			DbTable[] songs = adapter.getCheckedSongs();
			// Both actions stop with a "no songs selected" toast when the checked array is null or
			// empty.
			if(songs == null || songs.length<=0){
				Tool_Dialog.getInstance().showToast("没有选中歌曲");
				return;
			}
			PlaylistPickDialog playlistFramework = new PlaylistPickDialog(context);
			playlistFramework.setSongs(songs);
			playlistFramework.show();
		}else if(vId == R.id.localMusicRecentListenEditBottomDelete){
			DbTable[] songs = adapter.getCheckedSongs();
			if(songs == null || songs.length <= 0){
				Tool_Dialog.getInstance().showToast("没有选中歌曲");
				return;
			}
			if(songData != null){
				// The checked rows are handed to the model as pending songs before the request
				// that acts on them. onDataChanged then clears the selection and redraws.
				songData.setPendingSongs(songs);
				songData.requestLoad(536870912, 8);
			}
		}
	}

	@Override
	public void onEvent(UIEvent event){
		switch (event.type) {
		case R.id.action_myapp_listened_recently_edit:
			switch(event.code){
			case 9:		// 加载
				// The model comes from the recently-played view registered on UIEventBus, so both
				// screens see the same songs. The cast assumes the view with id viewRecentListen
				// is a VCMyMusicRecentListen.
				VCMyMusicRecentListen vcMyMusicNSongSingles = (VCMyMusicRecentListen)UIEventBus
                        .getInstance().findView(R.id.viewRecentListen);
					    songData = vcMyMusicNSongSingles.getSongs();
				      if(songData != null){
				    	adapter = new SelectableSongAdapter2(context, songData,selectButton);
				    	// Registering as a listener before requestLoad ensures the load result
				    	// reaches onDataChanged.
				    	songData.addListener(this);
						songData.updateCount();
						recentListView.setAdapter(adapter);
						songData.requestLoad(1073741824, 7);
				      }

				break;
			case 13:	// 释放

				// Detaching first stops the shared model from calling back into this released
				// screen.
				if(songData != null){
					songData.removeListener(this);
					songData = null;
				}
				
				// 加上尾巴
				
				this.addFooter();
				
				// 清理adapter
				if(adapter != null){
					adapter.clear();
					adapter = null;
				}

				// 清理列表数据
				if(recentListView != null){
					// An empty adapter replaces the old one, so the list shows no rows until the
					// next load. The footer added just above stays until the model answers again.
					recentListView.setAdapter(new SelectableSongAdapter2(context, null, selectButton));
				}
				

				break;
			}
			break;
		}
	}


	@Override
	public void init() {
		super.init();
		refreshSkin();
		findViewById(R.id.localMusicRecentListenEditBack).setOnClickListener(this);
		findViewById(R.id.localMusicRecentListenEditSelectAll).setOnClickListener(this);
		findViewById(R.id.localMusicRecentListenEditBottomSearch).setOnClickListener(this);
		findViewById(R.id.localMusicRecentListenEditBottomDelete).setOnClickListener(this);
		recentListView = (ListView)findViewById(R.id.localMusicRecentListenEditListView);
		selectButton =(Button)findViewById(R.id.localMusicRecentListenEditSelectAll);

		// The footer is shown from the start and removed in onDataChanged once the model first
		// reports.
		addFooter();
		
		recentListView.setOnItemClickListener(this);
	}

	@Override
	public void release() {
		// Only the skin is reapplied here; the model and adapter are dropped by event code 13
		// instead.
		refreshSkin();
	}	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
	}

}
