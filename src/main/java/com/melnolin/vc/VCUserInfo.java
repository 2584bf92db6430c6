/*
 * Shows the local user's name, sex, location and avatar, read from ConfigManager, and starts
 * editing each of them. Taps are forwarded through Tool_MonkeyClick to onItemAction, which
 * dispatches by view id. Name and location open other screens by SlidingMenuHelper messages. Sex
 * is picked in a two-choice dialog and uploaded at once. The avatar can be taken with the camera
 * (request 102) or picked from the gallery (request 101). onEvent fills the fields on entry code
 * 8, sets avatarMode from the entry argument, and starts avatar uploads on code 14 with "avatar"
 * or on code 120. avatarFileName is written by the camera branch and read by getAvatarFile, so the
 * camera step must run first.
 */
package com.melnolin.vc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolin.OMApplication;
import com.melnolin.R;
import com.melnolin.custom.component.ChoiceDialog;
import com.melnolin.custom.component.cropimage.PhotoDialogBase;
import com.melnolin.directory.DirectoryType;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.ConfigManager;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.ScreenUtil2;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_UserInfoHelper;
import com.melnolin.tool.Tool_UserInfoHelper.OnUploadResult;
import com.melnolin.tool.UserSession;

import java.io.File;
import java.util.Date;

/*******************************************************************
 * VC类型：LVCBase 功能描述：本地用户视图
 *******************************************************************/
public class VCUserInfo extends LVCBase implements
	View.OnClickListener, ItemClickListener{
	/**
	 * Set only in onEvent code 8: 1 when the entry argument is "mymusic", otherwise 0. The back
	 * button reads it to choose between returning and opening the side menu.
	 */
	private int avatarMode = 0;// 0: 侧边栏模式，1：我的音乐界面进入模式
	/**
	 * Given a timestamp-based name each time the camera is chosen; getAvatarFile builds its path
	 * from the latest value.
	 */
	String avatarFileName = "";//头像名
	
	private TextView usernameView = null;// 用户名
	
	TextView sexView = null;//性别
	
	private TextView  locationView = null;// 所在地
	
	Tool_Dialog loadingDialog = Tool_Dialog.getInstance();//dialog
	
	/**
	 * 构造方法
	 */
	public VCUserInfo(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);	
		setBackgroundColor(Color.parseColor("#000000"));
	}
	
	/** 加载皮肤控件*/
	private View loadThemedView(int resId, String resName) {
		View view = findViewById(resId);
		view.setBackgroundDrawable(SkinResources.getDrawableFromSkin(getContext(), resName));
		return view;
	}
	
    /**
     *
     * 设置性别
     */
    private void uploadSex(final String sexuality) {
    	
    	// The server value is "female" only for the label 女; any other label, including 男, sends
    	// "male". The original label, not the server value, is saved and shown on success.
    	String sex = "male";
    	if(sexuality.equals("女")) {
    		sex = "female";
    	}
    	
    	loadingDialog.showWaitDialog("正在提交数据请稍候...");
    	
    	Tool_UserInfoHelper.uploadUserInfo(new OnUploadResult(){
			@Override
			public void onUploadSuccess() {
				
				//保存用户信息,性别
				ConfigManager.getInstance().setConfig("sexuality", sexuality);
				sexView.setText(Html.fromHtml("<u>"+ sexuality +"</u>"));
				
				loadingDialog.dismissWaitDialog();
				
				Toast.makeText(context, "用户信息提交成功", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onUploadFailure() {
				loadingDialog.dismissWaitDialog();
				
				Toast.makeText(context, "用户信息提交失败", Toast.LENGTH_SHORT).show();
			}
		}, null, sex, null, null);
        
    }
    
    /**
     * 修改头像
     *
     */
	 private void showAvatarPicker() {
		 	PhotoDialogBase photoDialog = new PhotoDialogBase(context){
		 		
		 		@Override
		 		public void onCameraChosen() {
		 			
		 			// Without an SD card the toast is posted to the main thread and the dialog
		 			// stays open. Otherwise the dialog closes first, and nothing more happens if
		 			// external storage is not mounted.
		 			if(!ScreenUtil2.isSdCardAvailable()){
		 				//提示请确认SD卡安装正常
		 				MainThreadPoster.getInstance().post(new Runnable() {
							public void run() {
								Tool_Dialog.getInstance().showToast("请确认SD卡安装正常");
							}
						});
		 			}else{
		 				dismiss();
		 						 			
		 				String storageState = Environment.getExternalStorageState();   
		 				if (storageState.equals(Environment.MEDIA_MOUNTED)) {
		 					try{
		 						//用当前时间给头像命名
		                    	avatarFileName = String.valueOf(new Date().getTime()) + ".png";
		                    	File imageDirectory = OMApplication.getInstance().getDirectoryManager().getDirectory(DirectoryType.PICTURE);
		                    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);                    	
		                        Uri uri = Uri.fromFile(new File(imageDirectory, avatarFileName));
		                        intent.putExtra("orientation", 0);
		                        // EXTRA_OUTPUT asks the camera app to write the photo into that
		                        // file in the picture directory, the same place getAvatarFile
		                        // later points to.
		                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		                        ((Activity)VCUserInfo.this.context).startActivityForResult(intent, 102);
		 					}catch(ActivityNotFoundException e){
		 						e.printStackTrace();
		 					}
		 				}		 				
		 			}
		 		}
		 		
		 		@Override
		 		public void onGalleryChosen() {
		 			dismiss();
		 			
		 			Intent intent = new Intent(); 
		 			intent.setAction(Intent.ACTION_PICK);
		 			intent.setType("image/*");
		 			((Activity)VCUserInfo.this.context).startActivityForResult(intent, 101);
		 		}
		 	};
		 	photoDialog.show();
	 }
	 
	 /**
	  * 性别选择
	  *
	  */
	 private void showSexPicker() {
		 	ChoiceDialog cd = new ChoiceDialog(context){
				@Override
				public void onFirstSelected() {
					dismiss();
					// Each choice closes the dialog first, then uploads only if the network check
					// passes; otherwise the shown sex stays as it was.
					if (NetworkMonitor.checkNetworkAllowed(VCUserInfo.this.context)) {
						uploadSex("男");					
					}
				}
				@Override
				public void onSecondSelected() {
					dismiss();
					if (NetworkMonitor.checkNetworkAllowed(VCUserInfo.this.context)) {
						uploadSex("女");					
					}
				}					
			};
			
			// Preselects the option whose label equals the shown text. If the text matches neither
			// label, for example when no sex is stored, neither option is checked.
			String sex = new String(""+sexView.getText());
			if("男".equals(sex)){
				cd.setFirstChecked(true);
			}
			if("女".equals(sex)){
				cd.setSecondChecked(true);
			}
			
			cd.show();
	 }

	/**
	 * 加载头像
	 */
	final void loadAvatar() {
		ImageView imageView = (ImageView) findViewById(R.id.avatar_image);
		// Builds current-user directory / uid / avatar.png; for example, if getCurrentUser returns
		// "/u" and uid is "7", the path is "/u/7/avatar.png".
		String filePath = ConfigManager.getCurrentUser() + File.separator + ConfigManager.getInstance().getConfig("uid") 
				+ File.separator + "avatar.png";
		LogUtil.error("VCUserInfo", "设置头像_path:" + filePath);
		// decodeFile returns null when the file is missing or cannot be decoded, which leads to
		// the placeholder branch below.
		Bitmap avatar = BitmapFactory.decodeFile(filePath);
		LogUtil.error("VCUserInfo", "设置头像_avatar:" + ((avatar == null || avatar.isRecycled()) ? true : false));
		if (avatar != null && !avatar.isRecycled()) {// 已存在头像
			if (imageView != null) {
				imageView.setImageBitmap(avatar);
				// A real avatar gets a frame drawable behind it; without one, the image is cleared
				// and the not-logged-in placeholder is used as the background.
				imageView.setBackgroundDrawable(SkinResources.getDrawableFromSkin(getContext(),"play_bar_ablum_bg"));// 设置头像边框
			}
		} else {//未设置头像
			if (imageView != null) {
				imageView.setImageBitmap(null);
				imageView.setBackgroundDrawable(SkinResources.getDrawableFromSkin(this.context, "slidingmenu_head_unlog"));
			}
		}
	}

	
	/**
     * 上传头像
     *
     */
    private void uploadAvatar() {
    	loadingDialog.showWaitDialog("正在提交数据请稍候...");
    	
    	// The upload callback itself reloads the avatar from disk, so the view only changes after
    	// the server accepts it.
    	Tool_UserInfoHelper.uploadTempAvatar(new OnUploadResult() {
			@Override
			public void onUploadSuccess() {
				
				//设置头像
				loadAvatar();
				
				loadingDialog.dismissWaitDialog();
				
				Toast.makeText(context, "头像上传成功", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onUploadFailure() {
				loadingDialog.dismissWaitDialog();
				
				Toast.makeText(context, "头像上传失败", Toast.LENGTH_SHORT).show();
			}
		});
    }
	 
    /**
     * 获得头像图片文件
     */
    public String getAvatarFile() {
    	String filePath = "";
    	// Returns "" when no SD card is available, after posting a toast through MainThreadPoster;
    	// callers must treat an empty result as no file.
    	if(!ScreenUtil2.isSdCardAvailable()){
			//提示请确认SD卡安装正常
			MainThreadPoster.getInstance().post(new Runnable() {
				public void run() {
					Tool_Dialog.getInstance().showToast("请确认SD卡安装正常");
				}
			});
		}else{
			File imageDirectory = OMApplication.getInstance().getDirectoryManager().getDirectory(DirectoryType.PICTURE);
	        File avatarFile = new File(imageDirectory, avatarFileName);
	        filePath = avatarFile.getAbsolutePath();
		}
    	
		return filePath;
    }    

	@Override
	public void init() {
		super.init();
		
		// release only sets skin backgrounds and colours, so calling it here applies the skin
		// before any listener is bound.
		release();
				
		//title
		findViewById(R.id.vc_user_info_title_layout).setOnClickListener(this);
		View backButton = findViewById(R.id.vc_user_info_back_btn);
		backButton.setOnClickListener(this);
		
		//头像
		View avatarImg = findViewById(R.id.avatar_image);
		avatarImg.setOnClickListener(this);
		View avatarLayout = findViewById(R.id.avatar_layout);
		avatarLayout.setOnClickListener(this);
		
		//用户名
		View usernameLayout = findViewById(R.id.vc_user_info_name_layout);
		usernameLayout.setOnClickListener(this);		
		usernameView = (TextView) findViewById(R.id.vc_user_info_name_text);
		//性别
		View sexLayout = findViewById(R.id.vc_user_info_sex_layout);
		sexLayout.setOnClickListener(this);
		sexView = (TextView) findViewById(R.id.vc_user_info_sex_text);
		//所在地
		View localLayout = findViewById(R.id.vc_user_info_local_layout);
		localLayout.setOnClickListener(this);		
		locationView = (TextView) findViewById(R.id.vc_user_info_local_text);	
	}
	
	@Override
	public void release() {
		
		//可见的控件
		findViewById(R.id.vc_user_info_title_layout).setBackgroundDrawable(SkinResources
				.getDrawableFromSkin(getContext(), "common_title_bg"));
		
		findViewById(R.id.vc_user_info_back_btn).setBackgroundDrawable(SkinResources
				.getDrawableFromSkin(getContext(), "common_menu"));
		
		findViewById(R.id.avatar_image).setBackgroundDrawable(SkinResources
				.getDrawableFromSkin(getContext(), "slidingmenu_head_unlog"));
		
		findViewById(R.id.avatar_layout).setBackgroundColor(Color.parseColor("#ffffff"));
		
		findViewById(R.id.divider_layout).setBackgroundColor(Color.parseColor("#eceeee"));
	}
	
	
	/**
	 * 点击事件
	 * */
	@Override
	public void onClick(View v) {
		Tool_MonkeyClick.getInstance().onClick(0,null,null,null,v,-1,this);
	}

	@Override
	public void onItemAction(int source, String visualTag, String valueTag,
			AdapterView<?> parent, View view, int position) {	
		
		if(view!=null){	
			int viewId = view.getId();
			if(viewId==R.id.vc_user_info_back_btn) {//menu
				// Mode 1 posts message 2 to go back; mode 0 posts message 7 to the main panel
				// instead.
				if(avatarMode == 1){
					// 返回我的音乐界面
					SlidingMenuHelper.postUiMessage(2, -1, null, null, null,
							R.id.id_main_panel);
				} else {
					// 打开侧边栏
					SlidingMenuHelper.postUiMessage(7, -1, null, null, null,
							R.id.id_main_panel);
				}
			}else if(viewId==R.id.avatar_layout){//修改头像,仅omusic登录类型处理
					// The avatar can be changed only when logintype is "melnolin". For other login
					// types, taps are ignored.
					if("melnolin".equals(ConfigManager.getInstance().getConfig("logintype"))){
						showAvatarPicker();
					}
			}else if(viewId==R.id.avatar_image){//修改头像,仅omusic登录类型处理
				// The image and its surrounding layout open the same picker under the same
				// login-type check.
				if("melnolin".equals(ConfigManager.getInstance().getConfig("logintype"))){
					showAvatarPicker();
				}
			}else if(viewId==R.id.vc_user_info_name_layout){//修改用户名
				//进入用户名修改页面
				SlidingMenuHelper.postUiMessage(1, R.id.VCUserChangeUsername, null, null, null, R.id.id_main_panel);
			}else if(viewId==R.id.vc_user_info_sex_layout){//性别
				showSexPicker();
			}else if(viewId==R.id.vc_user_info_local_layout){//所在地
				
				// Passes "userinfo" as the entry argument to the city screen.
				SlidingMenuHelper.postUiMessage(1, R.id.VCUserInfoCity, null, null, "userinfo", R.id.id_main_panel);
			}
		}		
	}

	@Override
	public void onEvent(UIEvent ev) {
		Log.d("VCUserInfo", "type:2131230795 code:" + ev.code);
		
		// args stays null unless the data is a String, so every string comparison below is then
		// false and the default branches run.
		String args = null;
		if (ev.data != null && ev.data instanceof String) {
			args = (String) ev.data;
		}

		switch (ev.type) {
		
		case R.id.id_right_panel_massage: {
			switch (ev.code) {
			case 8:
				LogUtil.debug("VCUserInfo", "VC准备进入");
				//有进入参数，则是"我的音乐"进入用户信息界面
				if("mymusic".equals(args)){
					//设置返回按钮
					loadThemedView(R.id.vc_user_info_back_btn, "common_back");
					
					avatarMode = 1;//头像模式
				}
				else {
					avatarMode = 0;//头像模式
					
					//设置menu
					loadThemedView(R.id.vc_user_info_back_btn, "common_menu");
					
				}
				
				// Fields are filled only when getTokenStatus() returns 0; otherwise only the
				// avatar placeholder is set, and the text views keep whatever they last showed.
				if(UserSession.getTokenStatus() == 0){
					//显示本地用户名
					usernameView.setText(Html.fromHtml("<u>"+ ConfigManager.getInstance().getConfig("localusername") +"</u>"));
					
					//加载头像，设置本地头像
					LogUtil.error("VCUserInfo", "设置头像");
					loadAvatar();
					
					//加载地理位置
					String provinceInfo = ConfigManager.getInstance().getConfig(
							"USERINFO_LOCATION_PROVINCE");
					String cityInfo = ConfigManager.getInstance().getConfig(
							"USERINFO_LOCATION_CITY");
					// A missing value or the literal text "null" both become empty. For example,
					// province "A" and city "B" show "A  B"; with no province, only "B" is shown.
					if(provinceInfo == null || "null".equals(provinceInfo)) {
						provinceInfo = "";
					}
					if(cityInfo == null || "null".equals(cityInfo)) {
						cityInfo = "";
					}
					//中间间隔
					if(!TextUtils.isEmpty(provinceInfo))
						provinceInfo += "  ";
					locationView.setText(Html.fromHtml("<u>"+ provinceInfo + cityInfo +"</u>"));
					
					//加载性别信息
					sexView.setText(Html.fromHtml("<u>"+ ConfigManager.getInstance().getConfig("sexuality") +"</u>"));
				}
				else {
					loadThemedView(R.id.avatar_image, "slidingmenu_head_unlog");
				}
				break;
			case 9:
				LogUtil.debug("VCUserInfo", "VC已经进入");
				// Codes 9 and 14 both call openMenu.
				SlidingMenuHelper.openMenu();
				break;
			case 13:
				
				LogUtil.debug("VCUserInfo", "VC已经退出");
				break;
			case 14:
				LogUtil.debug("VCUserInfo", "VC准备解冻");
				SlidingMenuHelper.openMenu();
				
				// Code 14 uploads the avatar only when the argument is "avatar" and the network
				// check passes; with "username" it only reloads the name from config.
				if("avatar".equals(args)){
					//设置头像
					if (NetworkMonitor.checkNetworkAllowed(context)) {
						uploadAvatar();					
					}
				}
				else if("username".equals(args)){//修改用户名
					//加载用户名
					TextView userView = (TextView)findViewById(R.id.vc_user_info_name_text);
					if(userView!=null){
						userView.setText(Html.fromHtml("<u>"+ ConfigManager.getInstance().getConfig("localusername") +"</u>"));
					}
				}
				break;
			case 15:
				LogUtil.debug("VCUserInfo", "VC已经解冻");
				break;
			case 120:
				//更新用户信息(头像)
				if (NetworkMonitor.checkNetworkAllowed(context)) {
					uploadAvatar();					
				}
				break;
			}
			break;
		}
		default:
			break;
		}
	}
}
