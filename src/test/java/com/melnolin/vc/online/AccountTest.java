/*
 * Runs account flows through the Online helpers. It registers, logs out from the menu, and fails
 * the password until a verify code is required, then reads that code from its image. It also logs
 * in through QQ and registers an address that is already in use. Each test starts with
 * Online.start and checks UserSession's token status, 0 after a log-in and 1 after a log-out,
 * along with the id of the page on top.
 */
package com.melnolin.vc.online;

import static com.melnolin.vc.online.Online.click;
import static com.melnolin.vc.online.Online.menu;
import static com.melnolin.vc.online.Online.top;
import static com.melnolin.vc.online.Online.type;
import static com.melnolin.vc.online.Online.v;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.ActRoot;
import com.melnolin.R;
import com.melnolin.tool.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account: register, log out, log in (with the verify code) and log in through QQ. */
@RunWith(RobolectricTestRunner.class)

public class AccountTest {

    /** The stand-in's verify image draws each digit in 3x5 cells of 3 px, 16 px apart. */
    static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
            "111101111101111", "111101111001111"};

    /** Reads the code off the verify image as the user does. */
    static String readCode(ImageView image) {
        // The image's drawable must be a BitmapDrawable, or the cast throws.
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        StringBuilder code = new StringBuilder();
        // The code is four glyphs read left to right.
        for (int i = 0; i < 4; i++) {
            StringBuilder glyph = new StringBuilder();
            // The 15 cells of a glyph are read row by row: p%3 is the column and p/3 is the row.
            for (int p = 0; p < 15; p++) {
                // The sample is at x = 7 + 16i + 3(p%3) and y = 6 + 3(p/3); for example, i = 1 and
                // p = 4 give (26, 9). The low byte of the colour int is its blue channel, and a
                // value below 0x40 counts as a drawn cell.
                glyph.append((b.getPixel(7 + i * 16 + (p % 3) * 3, 6 + (p / 3) * 3) & 0xff) < 0x40 ? '1' : '0');
            }
            // The index of the matching pattern becomes the digit; a glyph that matches no pattern
            // appends -1.
            code.append(java.util.Arrays.asList(DIGITS).indexOf(glyph.toString()));
        }
        return code.toString();
    }

    static void logIn(String password) throws InterruptedException {
        type(R.id.vc_login_username_edit_text, "reader@mail.example");
        type(R.id.vc_login_pwd_edit_text, password);
        click(v(R.id.vc_login_btn));
        // The wait is met by any toast, so callers reset ShadowToast first for it to see the new
        // one.
        Online.await(() -> ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void registerLogOutAndLogInWithTheVerifyCode() throws Exception {
        ActRoot act = Online.start();
        menu(act, R.id.menu_register);
        type(R.id.login_account, "reader@mail.example");
        type(R.id.login_password, "secret1");
        click(v(R.id.register_do));
        // Registering from the menu leads to the VCMyMusic page.
        Online.await(() -> top() == R.id.VCMyMusic);
        assertEquals(0, UserSession.getTokenStatus());

        // log out from the menu
        menu(act, R.id.header_login_button);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_confirm));
        assertEquals(1, UserSession.getTokenStatus());

        // two wrong passwords, then the service wants the code from the image
        menu(act, R.id.page_login_MyMusicCloudLogin);
        assertEquals(R.id.VCLogin, top());
        // Each try resets the toasts first, so each wait sees its own toast and the last one is
        // checked below.
        for (int i = 0; i < 3; i++) {
            ShadowToast.reset();
            logIn("wrong!!");
        }
        assertEquals("需要验证码", ShadowToast.getTextOfLatestToast());
        View codeLayout = v(R.id.vc_login_code_layout);
        Online.await(() -> codeLayout.getVisibility() == View.VISIBLE);
        // The code is typed as read from the image's pixels, before the right password is tried.
        type(R.id.vc_login_code_edit_text, readCode((ImageView) v(R.id.vc_login_code_text)));
        ShadowToast.reset();
        logIn("secret1");
        // showedToast looks at every toast since the reset, not only the latest.
        assertTrue(ShadowToast.showedToast("登录成功"));
        assertEquals(0, UserSession.getTokenStatus());
        Online.await(() -> top() == R.id.vc_id_mymusic_cloud);
        // The expected nickname equals the part of the address before the @.
        assertEquals("reader",
                ((TextView) act.findViewById(R.id.slidingmenu_logined_nickname)).getText().toString());
    }

    @Test
    public void logInThroughQQ() throws Exception {
        ActRoot act = Online.start();
        menu(act, R.id.page_login_MyMusicCloudLogin);
        click(v(R.id.vc_login_btn_qq));
        Online.signIn(act);
        Online.await(() -> UserSession.getTokenStatus() == 0);
        Online.await(() -> top() == R.id.vc_id_mymusic_cloud);
        // The stored logintype config records that this log-in went through QQ.
        assertEquals("qq", com.melnolin.tool.ConfigManager.getInstance().getConfig("logintype"));
    }

    @Test
    public void registeringATakenEmailOffersToLogIn() throws Exception {
        ActRoot act = Online.start();
        menu(act, R.id.menu_setting);
        // The first pass registers the address and then logs out from the settings; the second
        // pass registers the same address again.
        for (int i = 0; i < 2; i++) {
            click(v(R.id.vc_setting_om));
            assertEquals(R.id.VCOmRegister, top());
            type(R.id.login_account, "taken@mail.example");
            type(R.id.login_password, "secret1");
            click(v(R.id.register_do));
            if (i == 0) {
                // opened from the settings, the page goes back there
                Online.await(() -> top() == R.id.VCSettingMain);
                click(v(R.id.vc_setting_logout));
                click(ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_confirm));
            }
        }
        // Waits for a showing dialog that has a message view, rather than for any latest dialog.
        Online.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_message) != null);
        assertEquals("该邮箱已被注册，您是否要直接登录？", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.update_dialog_message)).getText().toString());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_confirm));
        // Confirming the dialog opens the log-in page.
        assertEquals(R.id.VCLogin, top());
        type(R.id.vc_login_username_edit_text, "taken@mail.example");
        type(R.id.vc_login_pwd_edit_text, "secret1");
        click(v(R.id.vc_login_btn));
        // entered as from my music, the log-in leads there
        Online.await(() -> top() == R.id.VCMyMusic);
        assertEquals(0, UserSession.getTokenStatus());
    }
}
