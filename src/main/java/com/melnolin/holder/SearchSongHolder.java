/*
 * Builds one search-result song row with favourite, add-to-playlist, download and share actions,
 * and drives the favourite request round trip. The favourite button and the four action areas all
 * send clicks to onClick. onClick hands them to Tool_MonkeyClick with the stored position, and
 * onItemAction then chooses the action by view id. Favourite state is read from the adapter's
 * isSelectAll flag, which takes no position. onDataChanged receives FolderModel results and either
 * shows toasts or refreshes the favourite icon and label. createView must run before bindPosition.
 */
package com.melnolin.holder;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.custom.component.PlaylistPickDialog;
import com.melnolin.datamodel.FolderModel;
import com.melnolin.adapter.SongInfoAdapter;
import com.melnolin.dl.DownloadManagerHelper;
import com.melnolin.dl.SongResource;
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

public class SearchSongHolder implements OnClickListener,ItemClickListener,DataModelListener
{
	int position;
	private View rootView = null;
	TextView titleView = null;
	Button favButton =null;
	TextView subtitleView = null;
    /**
     * The pending favourite-status request. It is kept so a new request can detach this holder
     * from the old one, and so onDataChanged can read its extra item.
     */
    FolderModel requestTask = null;
	ImageView favIcon = null;
    TextView favText = null;
	Context context;
	SongInfoAdapter adapter;
	public SearchSongHolder(final Context context,SongInfoAdapter adapter){
		this.context = context;
		this.adapter = adapter;
	}
	public void createView(){
		rootView = View.inflate(context, R.layout.listview_item_search_song,null);
		rootView.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
		
		favButton = (Button)rootView.findViewById(R.id.btn_operation_fav);
		favButton.setOnClickListener(SearchSongHolder.this);
		
		rootView.findViewById(R.id.view_fav).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_dealbar"));
		rootView.findViewById(R.id.view_addto).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_dealbar"));
		rootView.findViewById(R.id.view_download).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_dealbar"));
		rootView.findViewById(R.id.view_share).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_dealbar"));
		
		rootView.findViewById(R.id.view_fav).setOnClickListener(this);
		rootView.findViewById(R.id.view_addto).setOnClickListener(this);
		rootView.findViewById(R.id.view_download).setOnClickListener(this);
		rootView.findViewById(R.id.view_share).setOnClickListener(this);
		
		favText=(TextView)rootView.findViewById(R.id.tv4fav);
		favIcon=(ImageView)rootView.findViewById(R.id.iv4fav);
		titleView = (TextView) rootView.findViewById(R.id.txt_search_song_name);
		subtitleView = (TextView) rootView.findViewById(R.id.txt_search_song_singer);
	}
	public void bindPosition(final int position){
		this.position = position;
		titleView.setText(""+adapter.getVisibleView(position));
		subtitleView.setText(""+adapter.getSingerName(position));
		// Icon and label show the action a tap would take. When the flag is set the song counts as
		// a favourite and the label offers "不爱"; otherwise it offers "最爱".
		if(adapter.isSelectAll()){
			favIcon.setBackgroundResource(R.drawable.nav_icon_unlove);
			favText.setText("不爱");
		}else{
			favIcon.setBackgroundResource(R.drawable.nav_icon_love);
			favText.setText("最爱");
		}
	}
	public void startFavoriteRequest(){
		favButton.setBackgroundResource(R.drawable.selector_song_edit); 
		// Only runs when the token status is 0. The same check gates the favourite, add-to and
		// share actions in onItemAction.
		if (UserSession.getTokenStatus() == 0){
			// Detaching this holder from any earlier request keeps that request's late result from
			// reaching onDataChanged and overwriting the state for the current row.
			if(requestTask != null){
				requestTask.removeListener(this);
				requestTask = null;
			}
			requestTask = new FolderModel("190", this);
			DbTable[] songs = new DbTable[1];
			songs[0] = (DbTable)adapter.getItem(position);
			requestTask.setSongs(songs);
			int flag = 1073741824;
			// The result arrives in onDataChanged with data tag 12.
			requestTask.requestLoad(flag, 12);
		}
	}
	public void resetButtonState(){
		favButton.setBackgroundResource(R.drawable.selector_song_uncollected);
	}
	public View getView(){
		return rootView;
	}
	@Override
	public void onDataChanged(int flag, int dataTag, int listTag) {
		// Tags 8 and 9 are the add and cancel favourite requests sent from onItemAction, and they
		// only produce a toast. The icon was already switched when they were sent.
		if (dataTag == 8) {
            if (listTag == DataModelListener.RET_SUCCESS) {
                Tool_Dialog.getInstance().showToast("添加最爱成功");
            }else {
                Tool_Dialog.getInstance().showToast("添加最爱失败");
            }
        }else if (dataTag == 9) {
            if (listTag == DataModelListener.RET_SUCCESS) {
            	Tool_Dialog.getInstance().showToast("取消最爱成功");
            }else {
            	Tool_Dialog.getInstance().showToast("取消最爱失败");
            }
        }else if(dataTag == 12){
        	// The flag is cleared first. It is set again only on success, when the first extra
        	// item's pname equals this row's songid and its pvalue is "1". For example, pname
        	// "42", songid "42" and pvalue "1" give the unlove icon and "不爱"; pvalue "0" or a
        	// different pname leaves "最爱".
        	adapter.setSelectAll(false);
        	if(requestTask != null && listTag == DataModelListener.RET_SUCCESS){
        		DbTable dbTable = requestTask.getExtraItem(0);
        		// The songid comparison ties the reply to the song now bound at the stored
        		// position, so a reply for a song this holder no longer shows leaves the flag
        		// cleared.
        		DbTable findItem = (DbTable)adapter.getItem(position);
        		if(dbTable != null&&findItem!=null){
        			String pname = dbTable.getValue("pname");
        			String songid = findItem.getValue("songid");
        			if(pname!=null&&songid!=null&&pname.equals(songid)){
        				String pvalue = dbTable.getValue("pvalue");
        				if("1".equals(pvalue)){
        					adapter.setSelectAll(true);
        				}
        			}
        		}
        	}
        	if(adapter.isSelectAll()){
        		favIcon.setBackgroundResource(R.drawable.nav_icon_unlove);
                favText.setText("不爱");
        	}else{
        		favIcon.setBackgroundResource(R.drawable.nav_icon_love);
                favText.setText("最爱");
        	}
        }
	}
	@Override
	public void onItemAction(int code, String arg1, String arg2,
			AdapterView<?> parent, View view, int position) {
		LogUtil.error("HolderSearchSong", ""+view.getId());
		// Each branch first calls toggleItem for the clicked position before doing its own work.
		if (view.getId() == R.id.btn_operation_fav) {
			adapter.toggleItem(position);
		}else if(view.getId() == R.id.view_fav){
			//最爱
			LogUtil.error("HolderRecArtistDetailIndex", "你单击了<最爱>");
			adapter.toggleItem(position);
			if(UserSession.getTokenStatus()==0){
				DbTable[] songs = new DbTable[1];
				songs[0] = (DbTable)adapter.getItem(position);
				if (songs != null && songs.length > 0 ) {
					String statusStr = songs[0].getValue("status");
	    			if (!"1".equals(statusStr)) {
	    				Tool_Dialog.getInstance().showToast("无版权");
	    				Tool_Log.getInstance().logSongShare(songs[0]);
	    			} else {
	    				FolderModel logic = new FolderModel("190", this);
	    				logic.setSubKey("00");
	    				logic.setSongs(songs);
	    				// A set flag sends the cancel request with tag 9, and a clear one sends
	    				// the add request with tag 8. Icon, label and flag flip at once without
	    				// waiting for onDataChanged, which only toasts the outcome.
	    				if(adapter.isSelectAll()){
	    					logic.requestLoad(536870912, 9);
	    					favIcon.setBackgroundResource(R.drawable.nav_icon_love);
		                    favText.setText("最爱");
		                    adapter.setSelectAll(false);
	    				}else{
	    					logic.requestLoad(536870912, 8);
	    					favIcon.setBackgroundResource(R.drawable.nav_icon_unlove);
	    					favText.setText("不爱");
	    					adapter.setSelectAll(true);
	    				}
	    			}
				} else {
				    Tool_Dialog.getInstance().showToast("没有选中歌曲");
				}
			}else{
				Tool_Dialog.getInstance().showToast("亲，需要登录哟！");
			}
        }else if (view.getId() == R.id.view_addto) {
			//添加到
        	LogUtil.error("HolderRecArtistDetailIndex", "你单击了<添加到>");
        	adapter.toggleItem(position);
        	if(UserSession.getTokenStatus()==0){
        		DbTable[] songs = new DbTable[1];
        		songs[0] = (DbTable)adapter.getItem(position);
        		String status = songs[0].getValue("status");
        		if(!"1".equals(status)){
        			Tool_Dialog.getInstance().showToast("无版权");
    				Tool_Log.getInstance().logSongShare(songs[0]);
        		}else{
        			// The dialog receives a one-song array built from the clicked row.
        			PlaylistPickDialog dialog = new PlaylistPickDialog(context);
                	dialog.setSongs(songs);
                	dialog.show();
        		}
        	}else{
        		Tool_Dialog.getInstance().showToast("亲，需要登录哟！");
        	}
        }else if (view.getId() == R.id.view_download) {
			//下载
        	LogUtil.error("HolderRecArtistDetailIndex", "你单击了<下载>");
        	adapter.toggleItem(position);
			DbTable song = (DbTable)adapter.getItem(position);
    		String status = song.getValue("status");
    		if(!"1".equals(status)){
    			Tool_Dialog.getInstance().showToast("无版权");
    			Tool_Log.getInstance().logSongShare(song);
    		}else{
    			DownloadManagerHelper.download(SongResource.ResourceQuality.audio_effects_low, song);
    		}
        }else if (view.getId() == R.id.view_share) {
        	//分享
        	LogUtil.error("HolderRecArtistDetailIndex", "你单击了<分享>");
        	adapter.toggleItem(position);
        	if(UserSession.getTokenStatus()==0){
        		String status = ((DbTable)adapter.getItem(position)).getValue("status");
        		if(!"1".equals(status)){
        			Tool_Dialog.getInstance().showToast("无版权");
    				Tool_Log.getInstance().logSongShare((DbTable)adapter.getItem(position));
        		}else{
        			// The return id and the song are stored in DeviceParams before the UI message
        			// is posted, so they are in place when the message is handled.
        			DeviceParams.getInstance().putInt("jumpretainid", R.id.VCSearchResult);
            		DeviceParams.getInstance().putObject("jumpretainparas", adapter.getItem(position));
            		SlidingMenuHelper.postUiMessage(1, R.id.main_down_layout_button2, null,
							null, null, R.id.id_main_panel);
        		}
    		}else{
    			Tool_Dialog.getInstance().showToast("亲，需要登录哟！");
    		}
        }
	}
	@Override
	public void onClick(View arg0) {
		// Every click in the row leaves through here with the stored position; no action runs in
		// this method itself.
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, arg0, this.position, this);
	}
}
