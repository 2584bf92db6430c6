/*
 * Handles a pick in the share dialog, where index 0 is Sina, 1 is Qzone and 2 is tweibo. Each pick
 * first records a recommend-click log for logEntry with that platform's action code. If that
 * platform's session is valid, the entry goes to the share callback. Otherwise that platform's
 * OAuth flow starts on the share's activity. Both fields are read directly in onClick, so they
 * must be set before the dialog can be clicked.
 */
package com.melnolin.tool;

import android.content.DialogInterface;

import com.melnolin.framework.database.DbTable;
import com.melnolin.library.utils.OAuthUtil;
import com.melnolin.library.utils.OauthService;

class ShareDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Entry being shared. It is logged as the subject of the recommend click and handed to the
     * callback.
     */
    DbTable logEntry;
    /**
     * Supplies the activity used to start OAuth and the callback that receives a share with a
     * valid session.
     */
    Tool_Share share;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:// sina
                Tool_Log.getInstance().logRecommendClick(logEntry, "01");
                // A logged-in user with a valid session gets the callback. Anyone else, also a
                // logged-in user whose session is no longer valid, is sent into OAuth with 3 as
                // passed.
                if (OauthService.getInstance().isSinaLogined()) {
                    if (OauthService.getInstance().getSinaAccessToken().isSessionValid()) {
                        // With no callback set, a valid session ends the click here, with only the
                        // log written.
                        if (share.callback != null)
                            share.callback.onShared(0, logEntry);
                    } else {
                        OAuthUtil.sinaOauth(share.activity, 3);
                    }
                } else {
                    OAuthUtil.sinaOauth(share.activity, 3);
                }
                break;
            // Qzone follows the same login, session and OAuth pattern as Sina, with action code
            // 03.
            case 1:// qzone
                Tool_Log.getInstance().logRecommendClick(logEntry, "03");
                if (OauthService.getInstance().isQzoneLogined()) {
                    if (OauthService.getInstance().getQzoneAccessToken().isSessionValid()) {
                        if (share.callback != null)
                            share.callback.onShared(1, logEntry);
                    } else {
                        OAuthUtil.qzoneOauth(share.activity, 3);
                    }
                } else {
                    OAuthUtil.qzoneOauth(share.activity, 3);
                }
                break;
            // tweibo uses action code 02, so the codes don't follow index order: index 0 logs 01,
            // index 1 logs 03 and index 2 logs 02.
            case 2:// tweibo
                Tool_Log.getInstance().logRecommendClick(logEntry, "02");
                if (OauthService.getInstance().isTweiboLogined()) {
                    if (OauthService.getInstance().getTweiboAccessToken().isSessionValid()) {
                        if (share.callback != null)
                            share.callback.onShared(2, logEntry);
                    } else {
                        OAuthUtil.tweiboOauth(share.activity, 3);
                    }
                } else {
                    OAuthUtil.tweiboOauth(share.activity, 3);
                }
                break;
            // Any other index, such as a negative dialog button value, is ignored without logging.
            default:
                break;
        }
    }
}
