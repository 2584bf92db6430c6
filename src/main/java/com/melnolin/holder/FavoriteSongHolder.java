/*
 * Builds an expandable row for a downloaded song with four actions: love, add to playlist, share
 * and set as ringtone. Whether the song is loved is tracked through the adapter's select-mode
 * flag. Clicks on the expand button and the four action areas go through onClick to
 * Tool_MonkeyClick with this holder as the ItemClickListener, and onItemAction dispatches on the
 * view id. queryFavoriteState starts a FolderModel request with code 12, and onDataChanged answers
 * that code by recomputing the flag and the icon; codes 8 and 9 only produce toasts. bind,
 * queryFavoriteState and the love action all read or write that one adapter-wide flag.
 */
package com.melnolin.holder;

import com.melnolin.R;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.adapter.DownloadingAdapter;
import com.melnolin.custom.component.PlaylistPickDialog;
import com.melnolin.dl.DownloadTask;
import com.melnolin.dl.SongResource;
import com.melnolin.datamodel.FolderModel;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.datamodel.DataModelListener;
import com.melnolin.framework.storage.DeviceParams;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.RingtoneSetter;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.UserSession;

public class FavoriteSongHolder implements View.OnClickListener, ItemClickListener, DataModelListener {
    
    private static final String TAG = FavoriteSongHolder.class.getSimpleName();
    
    private View rootView = null;
    private TextView titleView = null;
    private TextView descriptionView = null;
    private Button likeButton = null;
    
    private int position;
    
    private Context context = null;
    /**
     * Holds the request from queryFavoriteState whose result onDataChanged reads, and is replaced
     * on each query.
     */
    FolderModel pendingRequest = null;
    ImageView likeIcon = null;
    private DownloadingAdapter adapter = null;
    TextView likeText = null;
    
    public FavoriteSongHolder(Context context, DownloadingAdapter adapter){
        this.context = context;
        this.adapter = adapter;
    }
    
    public void createView(){
        rootView = View.inflate(context, R.layout.holder_favorite_song, null);
        rootView.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
        
        likeButton = (Button)rootView.findViewById(R.id.favorite_song_expand);
        likeButton.setOnClickListener(FavoriteSongHolder.this);
       
        rootView.findViewById(R.id.layLove).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_dealbar"));
        rootView.findViewById(R.id.layAddPlaylist).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_dealbar"));
        rootView.findViewById(R.id.layShare).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_dealbar"));
        rootView.findViewById(R.id.layRingtone).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_dealbar"));
        
        rootView.findViewById(R.id.layLove).setOnClickListener(this);
        rootView.findViewById(R.id.layAddPlaylist).setOnClickListener(this);
        rootView.findViewById(R.id.layShare).setOnClickListener(this);
        rootView.findViewById(R.id.layRingtone).setOnClickListener(this);
       
        likeText = (TextView)rootView.findViewById(R.id.textLove);
        likeIcon = (ImageView)rootView.findViewById(R.id.imgLove);        
        
        titleView = (TextView)rootView.findViewById(R.id.favorite_song_title);
        titleView.setTextColor(SkinResources.getColor(context, "common_general_text_color"));    
        titleView.setTextSize(16.0F);
        
        descriptionView = (TextView)rootView.findViewById(R.id.favorite_song_description);
        descriptionView.setTextColor(SkinResources.getColor(context, "common_description_text_color"));      
        descriptionView.setTextSize(14.0F);
    }
    
    public void bind(int position){
    	titleView.setTextColor(SkinResources.getColor(context, "common_general_text_color"));    
        descriptionView.setTextColor(SkinResources.getColor(context, "common_description_text_color"));   
        
        this.position = position;
        titleView.setText("" + adapter.getVisibleView(position));
        descriptionView.setText("" + adapter.getSingerName(position));
        
        // Select mode doubles as the loved state. When it is on, the row shows the loved icon with
        // the unlove label; when it is off, it shows the plain icon with the love label.
        if(adapter.isSelectMode()){
        	likeIcon.setBackgroundResource(R.drawable.btn_loved);
        	likeText.setText("不爱");
        }else{
        	likeIcon.setBackgroundResource(R.drawable.btn_love);
        	likeText.setText("最爱");
        }
    }

	@Override
	public void onDataChanged(int id, int what, int event) {
		 // 999901 marks a successful request
		 if(what == 8){//添加最爱
        	 if(event == DataModelListener.RET_SUCCESS){
        		 Tool_Dialog.getInstance().showToast("添加最爱成功");
        	 }else{
        		 Tool_Dialog.getInstance().showToast("添加最爱失败");
        	 }
         } else if(what == 9){//取消最爱
        	 if(event == DataModelListener.RET_SUCCESS){
        		 Tool_Dialog.getInstance().showToast("取消最爱成功");
        	 }else{
        		 Tool_Dialog.getInstance().showToast("取消最爱失败");
        	 }
         } else if (what == 12){//判断下载的歌曲是否喜欢
        	 // The flag is cleared first, so any failed or non-matching result leaves the song
        	 // shown as not loved.
        	 adapter.setSelectMode(false);
        	 if((pendingRequest != null) && (event == DataModelListener.RET_SUCCESS)){
				// The reply's first extra item counts only if its pname equals the song's songid
				// and its pvalue is exactly "1". For example, songid "123" with pname "123" and
				// pvalue "1" turns the flag on, while pvalue "0" or a different pname leaves it
				// off.
				DbTable content = pendingRequest.getExtraItem(0);
				// The task is looked up by the position field at reply time, which is the row
				// bound then and not necessarily the row that was queried.
				DownloadTask task = (DownloadTask)adapter.getItem(position);
				if(task == null) {
					return;
				}
				DbTable singleData = SongResource.toLocalSongRecord((SongResource)task.getResource());
	             
				if(content != null && singleData != null){
					String strContentPname = content.getValue("pname");
	                String strDtableSongid = singleData.getValue("songid");
	                if(strContentPname != null && strDtableSongid != null){
	                    if(strContentPname.equals(strDtableSongid)){
	                    	String pvalue = content.getValue("pvalue");
	                    	if("1".equals(pvalue)){
	                    		adapter.setSelectMode(true);
	                    	}
	                    }
	                }
				}
			} 
        	 
        	 // The icon and label are refreshed even when the request failed, so they show the
        	 // cleared flag.
        	 if(adapter.isSelectMode()){
        		 likeIcon.setBackgroundResource(R.drawable.btn_loved);
             	likeText.setText("不爱");
        	 }else{
        		 likeIcon.setBackgroundResource(R.drawable.btn_love);
        		 likeText.setText("最爱");
        	 }
         }
	}

	@Override
	public void onItemAction(int aid, String tag, String property, AdapterView<?> parent,
			View view, int position) {
		LogUtil.error(TAG, "" + view.getId());
		// Every branch, including the expand button's, starts with adapter.toggleItem, even when
		// it then stops for a null task or a missing login.
		if(view.getId() == R.id.favorite_song_expand){
			 adapter.toggleItem(position);
		} else if(view.getId() == R.id.layLove){//最爱
			LogUtil.error(TAG, "你单击了<最爱>");
			 adapter.toggleItem(position);
			 // Love and add-to-playlist need a token status of 0; any other value only shows the
			 // login toast.
			 if(UserSession.getTokenStatus() == 0){
		            DownloadTask task = (DownloadTask)adapter.getItem(position);
					if(task == null) return;
					DbTable item = SongResource.toLocalSongRecord((SongResource)task.getResource());
					DbTable[] items = new DbTable[]{item}; 
					
					if(items != null && items.length > 0){
		               // Each press makes a new FolderModel with this holder as listener, separate
		               // from pendingRequest.
		               FolderModel folderModel = new FolderModel("190", this);        
		               folderModel.setSubKey("00");         
		               folderModel.setSongs(items);
		               
		               // The icon, label and flag switch at once, before the request's result
		               // arrives. The 9 in this branch and the 8 in the other match the remove and
		               // add codes that onDataChanged answers with toasts.
		               if(adapter.isSelectMode()){
		            	   folderModel.requestLoad(536870912, 9);
		                   likeIcon.setBackgroundResource(R.drawable.btn_love);
		                   likeText.setText("最爱");
		                   adapter.setSelectMode(false);
		               }else{
		            	   folderModel.requestLoad(536870912, 8);
		                   likeIcon.setBackgroundResource(R.drawable.btn_loved);
		                   likeText.setText("不爱");
		                   adapter.setSelectMode(true);
		               }
		            }else{
		            	Tool_Dialog.getInstance().showToast("没有选中歌曲");
		            }
		        }else{
		            Tool_Dialog.getInstance().showToast("亲，需要登录哟！");
		        }		
		}  else if(view.getId() == R.id.layAddPlaylist){//添加到
			LogUtil.error(TAG, "你单击了<添加到>");
			 adapter.toggleItem(position);
			 if(UserSession.getTokenStatus() == 0){
				DownloadTask task = (DownloadTask)adapter.getItem(position);
				if(task == null) return;
				
				DbTable item = SongResource.toLocalSongRecord((SongResource)task.getResource());
				DbTable[] items = new DbTable[]{item}; 
				
		        // The picker dialog gets a one-song array built from the task's resource.
		        PlaylistPickDialog dialog = new PlaylistPickDialog(context);
		        dialog.setSongs(items);
		        dialog.show();
		     }else{
		        Tool_Dialog.getInstance().showToast("亲，需要登录哟！");
		     }
		} else if(view.getId() == R.id.layShare){//分享
			LogUtil.error(TAG, "你单击了<分享>");
			 adapter.toggleItem(position);
			 DownloadTask task = (DownloadTask)adapter.getItem(position);
			 if(task == null) return;

	        // Unlike love and add-to-playlist, the share branch looks up the task before checking
	        // login, so a null task returns without the login toast.
	        if(UserSession.getTokenStatus() == 0){
	            DbTable item = SongResource.toLocalSongRecord((SongResource)task.getResource());
	            // The target id and the song record are stored in DeviceParams first, so they are
	            // already set when the UI message is posted.
	            DeviceParams.getInstance().putInt("jumpretainid", R.id.VCMyMusicDownLoad);        	
				DeviceParams.getInstance().putObject("jumpretainparas", item);
		           SlidingMenuHelper.postUiMessage(1, R.id.main_down_layout_button2, null, 
						   			null, null, R.id.id_main_panel);  
	        }else{
	            Tool_Dialog.getInstance().showToast("亲，需要登录哟！");
	        }
		} else if(view.getId() == R.id.layRingtone){//铃声
			 adapter.toggleItem(position);
			 DownloadTask task = (DownloadTask)adapter.getItem(position);
				if(task == null) return;
			  String path = ((SongResource)task.getResource()).getPath();
	          // Setting a ringtone needs no login. A null path and a false result from
	          // RingtoneSetter both give the failure toast.
	          if(path != null && RingtoneSetter.setAsRingtone(context, path, 0)){
	              Tool_Dialog.getInstance().showToast("设置铃声成功");
	          }else{
	              Tool_Dialog.getInstance().showToast("设置铃声失败");
	          }
		}
	}

    
    public void queryFavoriteState(){
        // The expand button switches to the collapse icon whether or not a query is sent, and
        // showNormalLikeIcon switches it back.
        likeButton.setBackgroundResource(R.drawable.btn_collapse);
        if(UserSession.getTokenStatus() == 0){
           // Detaches this holder from the previous query before replacing it.
           if(pendingRequest != null){
               pendingRequest.removeListener(this);
               pendingRequest = null;
           } 
           pendingRequest = new FolderModel("190", this);
           DownloadTask task = (DownloadTask)adapter.getItem(position);
			// A null task returns after pendingRequest was already replaced, so no load is
			// requested for the new model.
			if(task == null) return;
           DbTable dbTable = SongResource.toLocalSongRecord((SongResource)task.getResource());
           pendingRequest.setSongs(new DbTable[]{dbTable});
           pendingRequest.requestLoad(1073741824, 12);
        }
    }
    
    public void showNormalLikeIcon(){
        likeButton.setBackgroundResource(R.drawable.btn_expand);
    }
    
    public View getRootView(){
        return rootView;
    }
    
	@Override
	public void onClick(View v) {
		Tool_MonkeyClick.getInstance().onClick(0, null,
				null, null, v, position, this);
		
	}

}
