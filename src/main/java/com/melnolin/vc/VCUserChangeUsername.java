/*
 * Shows an input for changing the user's name and sends it to the server. init binds the back,
 * clear and submit buttons, and each tap goes through Tool_MonkeyClick with this object as
 * listener, so onItemAction does the per-button work. On submit the text is copied into the
 * username field; if it is non-empty and the network check passes, submitUsername uploads it
 * behind a wait dialog. On success the callback stores that field under "localusername" and posts
 * two UI messages, the second sending the main panel back. Event code 8 refills the input from
 * config on each entry, and code 13 dismisses any wait dialog left open.
 */
package com.melnolin.vc;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melnolin.R;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.ConfigManager;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_UserInfoHelper;
import com.melnolin.tool.Tool_UserInfoHelper.OnUploadResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VCUserChangeUsername extends LVCBase implements
		View.OnClickListener, ItemClickListener{
	private Button clearButton = null;
	private Button submitButton = null;
	private EditText usernameInput = null;
	
	/**
	 * Set in onItemAction just before submitUsername runs; the upload success callback reads this
	 * field to save the name, so it must hold the submitted text before the upload starts.
	 */
	String username = null;
	
	/**
	 * Shared dialog from Tool_Dialog.getInstance; both upload callbacks and exit event 13 dismiss
	 * it.
	 */
	Tool_Dialog loadingDialog = Tool_Dialog.getInstance();//dialog

	/**
	 * 构造方法
	 */
	public VCUserChangeUsername(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);	
		setBackgroundColor(Color.parseColor("#000000"));
	}
	
	/**
	 * Returns the view so callers can attach listeners; findViewById returns null for an id
	 * missing from the layout, which would throw here.
	 */
	private View loadThemedView(int resId, String resName) {
		View view = findViewById(resId);
		view.setBackgroundDrawable(SkinResources.getDrawableFromSkin(getContext(), resName));
		return view;
	}

	@Override
	public void attach() {
	}
	
	/**
	 * 收起键盘
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Uses the input's window token, so the keyboard is hidden whichever of this screen's
		// buttons was tapped.
		imm.hideSoftInputFromWindow(usernameInput.getWindowToken(), 0);// 收起键盘
	}
	
	/**
	 * 上传用户名信息
	 */
	private void submitUsername(){
		loadingDialog.showWaitDialog("正在提交数据请稍候...");
		
		Tool_UserInfoHelper.uploadUserInfo(new OnUploadResult(){
			@Override
			public void onUploadSuccess() {
				
				//保存用户名信息,更新到本地
				ConfigManager.getInstance().setConfig("localusername", username);
				
				//通知VC更新用户信息UI
				SlidingMenuHelper.postUiMessage(-1, -1, null, null, "username",
						10006);
				
				//通知父VC返回
				SlidingMenuHelper.postUiMessage(2,
						-1, null, null, "username", R.id.id_main_panel);
				
				loadingDialog.dismissWaitDialog();
				
				Toast.makeText(context, "用户信息提交成功", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onUploadFailure() {
				loadingDialog.dismissWaitDialog();
				
				Toast.makeText(context, "用户信息提交失败", Toast.LENGTH_SHORT).show();
			}
		}, username, null, null, null);
	}

	@Override
	public void init() {
		// 标题
		loadThemedView(R.id.com_title_layout, "common_title_bg");
		View backBtn = loadThemedView(R.id.com_title_back_btn, "common_back");
		backBtn.setOnClickListener(this);
				
		//分隔线
		View dividerView = findViewById(R.id.vc_user_info_divider);
		dividerView.setBackgroundColor(Color.parseColor("#eceeee"));
		
		usernameInput = (EditText) findViewById(R.id.account_name_input);
		clearButton = (Button) findViewById(R.id.clear_account_name_btn);
		clearButton.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.submit_account_name_btn);
		submitButton.setOnClickListener(this);
		
		//特定机型：禁用输入框长按、放大镜和选项菜单
		if (!TextUtils.isEmpty(Build.DEVICE) &&
				( "M9".equalsIgnoreCase (Build.DEVICE) || "MX".equalsIgnoreCase (Build.DEVICE)  || "mx2".equalsIgnoreCase (Build.DEVICE)) ) {
			usernameInput.setLongClickable(false);
			Method setLoop;
			try {
				// Both methods are looked up before either is invoked, so if one is missing,
				// NoSuchMethodException skips both calls and only setLongClickable(false) takes
				// effect.
				setLoop = usernameInput.getClass().getMethod(
						"setMagnifierVisible", boolean.class);
				Method setHandler = usernameInput.getClass().getMethod(
						"setOptionsVisible", boolean.class);
				invokeSafely(setLoop, new Object[]{false});
				invokeSafely(setHandler, new Object[]{false});
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}			
		}
		
	}

	@Override
	public void onClick(View v) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1,this);
	}


	@Override
	public void onItemAction(int source, String visualTag, String valueTag,
			AdapterView<?> parent, View view, int position) {
		if(view!=null){
			// Runs for every tapped view before the id checks, so back, clear and submit all close
			// the keyboard.
			hideKeyboard();
			int viewId = view.getId();
			if(viewId==R.id.com_title_back_btn){
				//通知父VC返回
				SlidingMenuHelper.postUiMessage(
						2,
						-1,
						null,
						null,
						"username",
						R.id.id_main_panel);
			}else if(viewId==R.id.clear_account_name_btn){
				if(usernameInput!=null)
					//清空用户名输入框内容
					usernameInput.setText("");
			}else if(viewId==R.id.submit_account_name_btn){
				if(usernameInput!=null){
					username = usernameInput.getText().toString();
				
					// Whitespace counts as non-empty, so " " is uploaded; only an empty field
					// shows the warning toast.
					if(!TextUtils.isEmpty(username)){
						// If the network check fails nothing else happens: no dialog and no
						// upload.
						if (NetworkMonitor.checkNetworkAllowed(context)) {
							//上传用户名到服务器
							submitUsername();
						}
					}else{
						Toast.makeText(getContext(), "用户名不能为空", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		
	}

	@Override
	public void onEvent(UIEvent ev) {
		Log.d("VCUserChangeUsername", "type:2131230796 code:" + ev.code);
		switch (ev.type) {
		// Only events whose type is this screen's id are handled; all others fall to default.
		case R.id.VCUserChangeUsername: {
			switch (ev.code) {
			case 8:
				LogUtil.debug("VCUserChangeUsername", "VC准备进入");
				//每次进用户名页面，初始显示用户名
				String username = ConfigManager.getInstance().getConfig("localusername");
				usernameInput.setText(username+"");
				
				break;
			case 9:
				LogUtil.debug("VCUserChangeUsername", "VC已经进入");			
				break;
			case 13:
				LogUtil.debug("VCUserChangeUsername", "VC已经退出");
				loadingDialog.dismissWaitDialog();
				break;
			}
			break;
		}
		default:
			break;
		}
	}
	
	/*  invokeSafely  反射调用输入框的方法，设置放大镜和选项是否可见 */
	void invokeSafely(Method method, Object[] parameters) {
        try {
			method.invoke(usernameInput, parameters);
		} catch (InvocationTargetException e) {
			 Log.w("ApiDemos", "Unable to invoke method", e);
		} catch (IllegalAccessException e) {
			 Log.w("ApiDemos", "Unable to invoke method", e);
		}
    }

}
