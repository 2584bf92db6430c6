/*
 * Static helpers for the signed-in user, all backed by PrefsStore: a token check from the stored
 * uid and expires_in, saving typed login credentials, an email format test, and a logout
 * confirmation dialog shown over the app's current activity.
 */
package com.melnolin.tool;

import android.content.DialogInterface;

import com.melnolin.OMApplication;
import com.melnolin.custom.component.UpdateDialog;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.tool.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserSession {
	static PrefsStore prefs = PrefsStore.getInstance();

	/*
	 * 返回0表示token有效，返回1表示没有uid，返回2表示token已过期或过期时间未知
	 */
	public static int getTokenStatus() {
		String uid = prefs.getString("uid");
		if (!("".equals(uid)) && (uid != null)) {
			// uid not null
			String expires_in = prefs.getString("expires_in");
			if (expires_in == null) {
				LogUtil.info("Tool_User", "   expiresIn  is null");
				return 2;
			} else {
				// expires_in holds an absolute time in seconds, compared with the clock divided by
				// 1000, and a non-numeric value makes parseLong throw NumberFormatException. For
				// example, stored 5000 with now at 5001 gives 2, while now equal to 5000 still
				// gives 0.
				long timeExpiresIn = Long.parseLong(expires_in);
				LogUtil.error("Tool_User", " timeExpiresIn >>>> " + timeExpiresIn);
				long timeNow = System.currentTimeMillis() / 1000;
				LogUtil.error("Tool_User", " timeNow >>>> " + timeNow);
				if (timeNow > timeExpiresIn) {
					return 2;
				} else {
					return 0;
				}
			}
		} else {
			return 1;
		}
	}

	public static void saveCredentials(String name, String password) {
		prefs.putString("localusername", name);
		prefs.putString("localuerpw", password);
	}

	public static boolean isEmailValid(String value) {
		final String REG = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern pattern = Pattern.compile(REG);
		Matcher matcher = pattern.matcher(value);
		return matcher.matches();
	}

	public static void showLogoutDialog() {
		// With no current activity the dialog is skipped silently.
		if(OMApplication.getInstance().getCurrentActivity() !=null)
		{
			UpdateDialog dialog = new UpdateDialog(OMApplication.getInstance().getCurrentActivity(),new LogoutConfirmListener(), "确定要注销？", 3);
			dialog.show();
		}
	}
        /*
         * 注销确认的回调函数
         */
        static class OnLogoutConfirmListener implements DialogInterface.OnClickListener{
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    new LogoutConfirmListener().onConfirm();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                        break;
                default:
                        break;
                }
            }            
        }
}
