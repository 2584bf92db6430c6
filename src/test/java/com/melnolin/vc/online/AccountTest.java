package com.melnolin.vc.online;

import static com.melnolin.vc.online.Online.click;
import static com.melnolin.vc.online.Online.menu;
import static com.melnolin.vc.online.Online.top;
import static com.melnolin.vc.online.Online.type;
import static com.melnolin.vc.online.Online.v;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.ActRoot;
import com.melnolin.R;
import com.melnolin.framework.net.UrlRedirector;
import com.melnolin.library.weibo.OauthActivity;
import com.melnolin.tool.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;

/** Job 9, the account: register, log out, log in (with the verify code) and log in through QQ. */
@RunWith(RobolectricTestRunner.class)

public class AccountTest {

    /** The stand-in's verify image draws each digit in 3x5 cells of 3 px, 16 px apart. */
    static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
            "111101111101111", "111101111001111"};

    @BeforeClass
    public static void standIn() throws Exception {
        Online.standIn();
    }

    /** Reads the code off the verify image as the user does. */
    static String readCode(ImageView image) {
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            StringBuilder glyph = new StringBuilder();
            for (int p = 0; p < 15; p++) {
                glyph.append((b.getPixel(7 + i * 16 + (p % 3) * 3, 6 + (p / 3) * 3) & 0xff) < 0x40 ? '1' : '0');
            }
            code.append(java.util.Arrays.asList(DIGITS).indexOf(glyph.toString()));
        }
        return code.toString();
    }

    static void logIn(String password) throws InterruptedException {
        type(R.id.vc_login_username_edit_text, "reader@mail.example");
        type(R.id.vc_login_pwd_edit_text, password);
        click(v(R.id.vc_login_btn));
        Online.await(() -> !Online.page(R.id.VCLogin).toString().isEmpty() && ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void registerLogOutAndLogInWithTheVerifyCode() throws Exception {
        ActRoot act = Online.start();
        menu(act, R.id.menu_register);
        type(R.id.login_account, "reader@mail.example");
        type(R.id.login_password, "secret1");
        click(v(R.id.register_do));
        Online.await(() -> top() == R.id.VCMyMusic);
        assertEquals(0, UserSession.getTokenStatus());

        // log out from the menu
        menu(act, R.id.header_login_button);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_confirm));
        assertEquals(1, UserSession.getTokenStatus());

        // two wrong passwords, then the service wants the code from the image
        menu(act, R.id.page_login_MyMusicCloudLogin);
        assertEquals(R.id.VCLogin, top());
        for (int i = 0; i < 3; i++) {
            ShadowToast.reset();
            logIn("wrong!!");
        }
        assertEquals("需要验证码", ShadowToast.getTextOfLatestToast());
        View codeLayout = v(R.id.vc_login_code_layout);
        Online.await(() -> codeLayout.getVisibility() == View.VISIBLE);
        type(R.id.vc_login_code_edit_text, readCode((ImageView) v(R.id.vc_login_code_text)));
        ShadowToast.reset();
        logIn("secret1");
        assertTrue(ShadowToast.showedToast("登录成功"));
        assertEquals(0, UserSession.getTokenStatus());
        Online.await(() -> top() == R.id.vc_id_mymusic_cloud);
        assertEquals("reader",
                ((TextView) act.findViewById(R.id.slidingmenu_logined_nickname)).getText().toString());
    }

    @Test
    public void logInThroughQQ() throws Exception {
        ActRoot act = Online.start();
        menu(act, R.id.page_login_MyMusicCloudLogin);
        click(v(R.id.vc_login_btn_qq));
        // the platform's authorize page, signed in on the stand-in
        Intent started = shadowOf(act).getNextStartedActivityForResult().intent;
        OauthActivity oauth = Robolectric.buildActivity(OauthActivity.class, started).setup().get();
        android.webkit.WebView web = oauth.findViewById(R.id.oauthFragment_webView);
        ShadowWebView shadowWeb = shadowOf(web);
        HttpURLConnection page = (HttpURLConnection) new URL(
                UrlRedirector.redirect(shadowWeb.getLastLoadedUrl())).openConnection();
        page.setInstanceFollowRedirects(false);
        shadowWeb.getWebViewClient().onPageStarted(web, page.getHeaderField("Location"), null);
        assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());

        shadowOf(act).receiveResult(started, Activity.RESULT_OK, shadowOf(oauth).getResultIntent());
        Online.await(() -> UserSession.getTokenStatus() == 0);
        Online.await(() -> top() == R.id.vc_id_mymusic_cloud);
        assertEquals("qq", com.melnolin.tool.ConfigManager.getInstance().getConfig("logintype"));
    }
}
