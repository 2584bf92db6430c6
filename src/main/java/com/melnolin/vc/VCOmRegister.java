/*
 * Runs a registration form. init looks up the email, password and verify-code fields and wires
 * clicks, which reach Tool_MonkeyClick and are routed by view id in onItemAction. submitRegister
 * checks the input, saves the email in the single LoginHandler and calls
 * MelnoLinApiService.register. The handler's callbacks then either persist the returned user and
 * navigate away, or show the server's status text. Some statuses turn on the verify-code row;
 * refreshVerifyImage then fetches an image whose response header gives the token sent with the
 * next register call. menuMode, set by the page-entry event, decides whether the back button
 * closes the menu or leaves the page.
 */
package com.melnolin.vc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melnolin.OMApplication;
import com.melnolin.R;
import com.melnolin.custom.component.UpdateDialog;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.storage.DeviceParams;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.library.melnolin.io.MelnoLinLoginHandler;
import com.melnolin.library.melnolin.io.model.MelnoLinUser;
import com.melnolin.library.melnolin.io.service.MelnoLinApiService;
import com.melnolin.library.melnolin.util.MelnoLinUserKeeper;
import com.melnolin.library.util.http.BinaryHttpResponseHandler;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.ConfigManager;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.Tool_UserInfoHelper;
import com.melnolin.tool.Tool_Version;
import com.melnolin.tool.UserSession;

import org.apache.http.Header;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Registration page: validates the email, password and optional verify code, then registers
 * through MelnoLinApiService and acts on the status code it returns.
 */
public class VCOmRegister extends LVCBase implements View.OnClickListener, ItemClickListener
{

	
	EditText emailInput;
	EditText passwordInput;
	EditText verifyCodeInput;
	LinearLayout verifyLayout;
	ImageView verifyImage;
	
	/**
	 * Holds the header value of the last verify image. It stays null until refreshVerifyImage gets
	 * a response with a header, and it is passed to every register call.
	 */
	String verifyToken;
	/**
	 * Created once by initLoginHandler at the end of init and reused for every request, so the
	 * email it holds is always that of the latest submission.
	 */
	private LoginHandler loginHandler;
	/**
	 * Set to true only by a 0002 or 0003 status and set back to false on every other unsuccessful
	 * response. While it is true, submitRegister rejects an empty verify code.
	 */
	boolean needVerify = false;
	Tool_Dialog dialog = Tool_Dialog.getInstance();
	// true when the page was opened from the menu, false when opened from login or settings
	boolean menuMode = false;

	
	/**
	 * Receives the register result. Its callbacks touch this page's views and dialog, so init must
	 * have run before a request is sent.
	 */
	class LoginHandler extends MelnoLinLoginHandler
	{
		private String email = null;
		private String password = null;
		/**
		 * Called by submitRegister just before the request, so onSuccess can store the submitted
		 * email as localusername.
		 */
		public void saveCredentials(String email, String password)
		{
			this.email = email;
			this.password = password;
		}

		@Override
		public void onFailure(Throwable error, String content)
		{
			// Logs the error, closes the wait dialog opened by submitRegister and shows a failure
			// toast.
			Log.e("VCOmRegister", "error:" + error.toString() + ",content:" + content);
			dialog.dismissWaitDialog();
			Toast.makeText(getContext(), "注册失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFinish()
		{
			// Hides the soft keyboard of all three fields when the request ends.
			hideKeyboard();
		}

		@Override
		public void onStart()
		{
		}

		@Override
		public void onSuccess(MelnoLinUser user)
		{
			// On success the user is kept through MelnoLinUserKeeper, the application and
			// ConfigManager, including the access and refresh tokens used for automatic login,
			// before the page navigates away.
			if(user.isLoginSuccessed())
			{
				MelnoLinUserKeeper.keepUser(getContext(), user);
				OMApplication.getInstance().setUser(user);
				ConfigManager.getInstance().setConfig("localusername", email);
				ConfigManager.getInstance().setConfig("logintype", "melnolin");
				//自动登陆信息
				ConfigManager.getInstance().setConfig("access_token", user.accessToken);
				ConfigManager.getInstance().setConfig("expires_in", user.expires_in);
				ConfigManager.getInstance().setConfig("refresh_token", user.refreshToken);
				ConfigManager.getInstance().setConfig("profile_path", user.profilePath);
				ConfigManager.getInstance().setConfig("uid", user.userId);
				Tool_Log.getInstance().logUserLogin(user.userId);
				//获取用户额外信息
				Tool_UserInfoHelper.fetchUserInfo(context, user);
				// When opened from the menu, VCMyMusic opens directly. Otherwise the page posts
				// type 2 with the id stored under jumpretainid.
				if (menuMode)
				{
					SlidingMenuHelper.postUiMessage(1, R.id.VCMyMusic, null, null, null, R.id.id_main_panel);
				}
				else
				{
					// Goes to the page id kept under "jumpretainid", which the confirm action
					// below sets to VCMyMusic.
					SlidingMenuHelper.postUiMessage(2, -1, null, DeviceParams.getInstance().getString("jumpretainid"), null, R.id.id_main_panel);
				}
				dialog.dismissWaitDialog();
				Toast.makeText(getContext(), "注册成功", Toast.LENGTH_SHORT).show();
			}else
			{
				// The wait dialog is closed first, so every branch below, including the early
				// return, leaves it dismissed.
				dialog.dismissWaitDialog();
				if(user != null && !TextUtils.isEmpty(user.statusValue))
				{
					// Status "0006" shows a dialog whose confirm action switches to
					// the login page.
					if("0006".equals(user.statusCode))
					{
						// With no current activity there is nothing to attach the dialog to, so
						// the method returns here and also skips the verify-code handling below.
						if(OMApplication.getInstance().getCurrentActivity() == null)
						{
							return;
						}
						// Focus is requested on each field in turn, so the verify-code field ends
						// up holding it.
						passwordInput.requestFocus();
						emailInput.requestFocus();
						verifyCodeInput.requestFocus();
						new UpdateDialog(OMApplication.getInstance().getCurrentActivity(), new Tool_Version.OnUpdateListener()
						{
							@Override
							public void onConfirm()
							{
								// Stores VCMyMusic under jumpretainid so the non-menu path of a
								// later successful login can return there, then opens VCLogin with
								// the extra value mymusic.
								DeviceParams.getInstance().putInt("jumpretainid", R.id.VCMyMusic);
								SlidingMenuHelper.postUiMessage(1, R.id.VCLogin, null, null, "mymusic", R.id.id_main_panel);
							}

							@Override
							public void onCancel()
							{
							}
						}, "该邮箱已被注册，您是否要直接登录？", 4).show();
					}
					else
					{
						Toast.makeText(getContext(), user.statusValue, Toast.LENGTH_SHORT).show();
					}
					
				}
				else
				{
					Toast.makeText(getContext(), "注册失败", Toast.LENGTH_SHORT).show();
				}
				// Reset before the status check, so a code is demanded only when the latest
				// response asks for one. For example, status 0003 sets it back to true, shows the
				// row and loads a new image, while any other status leaves it false.
				needVerify = false;
				Log.v("VCOmRegister", "Melnolin onSuccess code" + user.statusCode + ",value" + user.statusValue);
				if("0003".equals(user.statusCode)
						|| "0002".equals(user.statusCode))
				{
					needVerify = true;
					verifyLayout.setVisibility(View.VISIBLE);
					refreshVerifyImage();
				}
			}
		}

	}
	
	
	/**
	 * Applies a skin drawable, looked up by name, to the view with the given id. It returns that
	 * view so init can chain setOnClickListener.
	 */
	private View setViewBackground(int resid, String name)
	{
		View v = (View) findViewById(resid);
		v.setBackgroundDrawable(SkinResources.getDrawableFromSkin(getContext(), name));
		return v;
	}

	private void initLoginHandler()
	{
		if(loginHandler == null)
		{
			loginHandler = new LoginHandler();
		}
	}

	/**
	 * Uses each field's window token. The fields are assigned in init, so this must not run before
	 * it.
	 */
	final void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(emailInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(verifyCodeInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * In menu mode this closes the sliding menu. Otherwise it posts type 2 to the main panel with
	 * no target, the same type onSuccess uses to leave the page.
	 */
	private void handleTopButton()
	{
		if (menuMode)
		{
			SlidingMenuHelper.closeMenu();
		}
		else
		{
			SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
		}

	}
	
	final void refreshVerifyImage()
	{
		// Requests a new verify image. When the response has a header, the bytes are decoded into
		// the image view and the header value becomes verifyToken. A null header leaves both as
		// they were.
		MelnoLinApiService.getInstance().getVerifyImg(new BinaryHttpResponseHandler()
		{

			@Override
			public void onSuccess(byte[] imageData, Header h)
			{
				if(h != null)
				{
					Log.v("VCOmRegister", "BinaryHttpResponseHandler Success + " + h.getName() + ":" + h.getValue());
					Bitmap bm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
					verifyImage.setImageBitmap(bm);
					verifyToken = h.getValue();
				}
			}
        	
        });
	}
	private void submitRegister()
	{
		String user = emailInput.getText().toString().trim();
		String pw = passwordInput.getText().toString().trim();
		String verifyValue = verifyCodeInput.getText().toString().trim();
		// After trimming, the email must be non-empty and pass UserSession.isEmailValid. Each
		// failed check shows a toast and returns before any request is sent.
		if(user != null && !"".equals(user))
		{
			if(!UserSession.isEmailValid(user))
			{
				Toast.makeText(context, "邮箱地址错误，请重新输入！", Toast.LENGTH_SHORT).show();
				return ;
			}
		}
		else
		{
			Toast.makeText(context, "邮箱地址不能为空！", Toast.LENGTH_SHORT).show();
			return ;
		}
				
		if(pw != null && !"".equals(pw))
		{
			// Length is checked after trimming. For example, abc12 (5 characters) and any
			// 17-character value are rejected, while abc123 (6) passes.
			if(pw.length() < 6 || pw.length() > 16)
			{
				Toast.makeText(context, "请输入6-16位字母或数字！", Toast.LENGTH_SHORT).show();
				return ;
			}
		}
		else
		{
			Toast.makeText(context, "密码不能为空！", Toast.LENGTH_SHORT).show();
			return ;
		}
		// A code is only required after the server has asked for one. Otherwise an empty value is
		// still passed to register.
		if(needVerify && ("".equals(verifyValue) || verifyValue == null))
		{
			Toast.makeText(context, "验证码输入错误，请重新输入！", Toast.LENGTH_SHORT).show();
			return ;
		}
		// The wait dialog opened here is closed by onFailure, by onSuccess or by the page's exit
		// event.
		dialog.showWaitDialog("注册中...");
		// Saved before the request so onSuccess can read the email when the response arrives.
		loginHandler.saveCredentials(user, pw);
		MelnoLinApiService.getInstance().register(user, pw, verifyValue, verifyToken, loginHandler);
	}
	
	/**
	 * Re-applies skin drawables to the register button and both text frames. It is called from
	 * init and from release.
	 */
	public void applySkin()
	{
		findViewById(R.id.register_do).setBackgroundDrawable(
    			SkinResources.getDrawableFromSkin(context, "selector_common_button2"));
		
		findViewById(R.id.login_password).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "common_text_frame"));
		findViewById(R.id.login_account).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "common_text_frame"));
	}

	@Override
	public void onItemAction(int eventType, String activityID, String darkID, AdapterView<?> adapter, View view, int position)
	{
		// Every routed click first hides the keyboard, then acts on the view's id.
		int id = view.getId();
		hideKeyboard();
		if(id == R.id.navigation_back)
		{
			handleTopButton();
		}
		else if(id == R.id.register_do)
		{
			// Registration is only attempted when NetworkMonitor allows network use.
			if (NetworkMonitor.checkNetworkAllowed(context))
			{
				submitRegister();
			}
		}
        else if(id == R.id.verify_image)
        {
        	// Tapping the verify image loads a new one, which also replaces verifyToken.
        	refreshVerifyImage();
        }
		
	}

    /**
     * Handles the page lifecycle events.
     */
    @Override
    public void onEvent(UIEvent event)
    {
        switch (event.type)
        {
            case R.id.VCOmRegister:
                switch (event.code)
                {
                    // Entry event, logged as about to enter. With data om_login or om_setting the
                    // page shows a back icon and back leaves the page. With any other data, or
                    // null, it shows the menu icon and back closes the menu.
                    case 8:
                        LogUtil.debug("VCOmRegister", "VC准备进入");
                        
                        if (event.data != null
                                && ("om_login".equals(event.data) || "om_setting".equals(event.data)))
                        {
                        	menuMode = false;
                            setViewBackground(R.id.navigation_back, "common_back");
                        }
                        else
                        {
                        	menuMode = true;
                            setViewBackground(R.id.navigation_back, "common_menu");
                        }
                        break;
                    case 9:
                        LogUtil.debug("VCOmRegister", "VC已经进入");
                        break;
                    // Before exit, any wait dialog left open by a running request is closed and
                    // the keyboard is hidden.
                    case 12:
                        LogUtil.debug("VCOmRegister", "VC准备退出");
                        dialog.dismissWaitDialog();
                        hideKeyboard();
                        break;
                    case 13:
                        LogUtil.debug("VCOmRegister", "VC已经退出");
                        break;

                }
                break;

        }
    }

    /**
     * Calls the reflected method with this page as the receiver. Invocation and access failures
     * are logged and not rethrown.
     */
    void invokeMethod(Method method, Object[] args) 
    {
    	try {
    		method.invoke(this, args);
    	}
    	catch(InvocationTargetException e)
    	{
    		Log.w("ApiDemos", "Unable to invoke method", e);
    	} catch (IllegalAccessException e) {
    		Log.w("ApiDemos", "Unable to invoke method", e);
    	}
    }
    
    /**
     * Builds a vertical layout with a black background. Child views are looked up later, in init.
     */
    public VCOmRegister(Context context)
    {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.parseColor("#000000"));
    }

    @Override
    public void init()
    {
    	// Skins the title area and back button. The back icon starts as the menu icon and is
    	// swapped on each entry event.
    	setViewBackground(R.id.navigation_area, "common_title_bg").setOnClickListener(this);
    	setViewBackground(R.id.navigation_back, "common_menu").setOnClickListener(this);
        findViewById(R.id.login_sep_1).setBackgroundColor(Color.parseColor("#eceeee"));
        findViewById(R.id.login_sep_2).setBackgroundColor(Color.parseColor("#eceeee"));
        applySkin();
        findViewById(R.id.register_do).setOnClickListener(this);
        emailInput = (EditText)findViewById(R.id.login_account);
        passwordInput = (EditText)findViewById(R.id.login_password);
        verifyLayout = (LinearLayout)findViewById(R.id.verify_layout);
        verifyImage = (ImageView)findViewById(R.id.verify_image);
        verifyImage.setClickable(true);
        verifyImage.setOnClickListener(this);
        verifyCodeInput = (EditText)findViewById(R.id.verify_input);
        // Every init starts with the verify row hidden, its image cleared and its input empty.
        verifyLayout.setVisibility(View.GONE);
        verifyImage.setImageBitmap(null);
        verifyCodeInput.setText("");
        // these devices show a magnifier and options popup on text fields; hide them via reflection
        if(!TextUtils.isEmpty(Build.DEVICE) && ("M9".equalsIgnoreCase(Build.DEVICE) 
        		|| "MX".equalsIgnoreCase(Build.DEVICE) || "mx2".equalsIgnoreCase(Build.DEVICE)))
        {
        	// Long press is turned off on all three fields for the listed devices.
        	emailInput.setLongClickable(false);
            passwordInput.setLongClickable(false);
            verifyCodeInput.setLongClickable(false);
            @SuppressWarnings("rawtypes")
			Class[] paramTypes = { boolean.class };
            // Looks up setMagnifierVisible and setOptionsVisible on each field's class and passes
            // them to invokeMethod with false. A NoSuchMethodException from any lookup ends the
            // block, so the lookups after it are skipped.
            try {
            	Object[] params = {false};
            	@SuppressWarnings("unchecked")
				Method meg = emailInput.getClass().getMethod("setMagnifierVisible", paramTypes);
            	@SuppressWarnings("unchecked")
				Method meo = emailInput.getClass().getMethod("setOptionsVisible", paramTypes);
                invokeMethod(meg, params);
                invokeMethod(meo, params);
                @SuppressWarnings("unchecked")
				Method pwg = passwordInput.getClass().getMethod("setMagnifierVisible", paramTypes);
                @SuppressWarnings("unchecked")
				Method pwo = passwordInput.getClass().getMethod("setOptionsVisible", paramTypes);
                invokeMethod(pwg, params);
                invokeMethod(pwo, params);
                @SuppressWarnings("unchecked")
				Method vcg = verifyCodeInput.getClass().getMethod("setMagnifierVisible", paramTypes);
                @SuppressWarnings("unchecked")
				Method vco = verifyCodeInput.getClass().getMethod("setOptionsVisible", paramTypes);
                invokeMethod(vcg, params);
                invokeMethod(vco, params);

            } catch (NoSuchMethodException e) {
            	 e.printStackTrace();
            }
        }
        // The handler is created last; submitRegister and onSuccess depend on it existing.
        initLoginHandler();
    }

    @Override
    public void release()
    {
        // Release only re-applies the skin.
        applySkin();
    }

	@Override
	public void onClick(View v) 
	{
		// Passes the clicked view and this page to Tool_MonkeyClick instead of handling the click
		// here.
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

}
