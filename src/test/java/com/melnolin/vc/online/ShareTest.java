/*
 * Covers sharing a song and binding sharing accounts; both go through the platform sign-in page
 * that Online.signIn completes. The song test registers first, shares the third recommended
 * single, signs in, sends, and expects to land back on the singles page. The binding test binds
 * one account from the settings page and then unbinds it.
 */
package com.melnolin.vc.online;

import static com.melnolin.vc.online.Online.click;
import static com.melnolin.vc.online.Online.menu;
import static com.melnolin.vc.online.Online.row;
import static com.melnolin.vc.online.Online.tap;
import static com.melnolin.vc.online.Online.top;
import static com.melnolin.vc.online.Online.type;
import static com.melnolin.vc.online.Online.v;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.melnolin.ActRoot;
import com.melnolin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A song shared to Sina Weibo after signing in there, and sharing accounts bound and unbound. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    static String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    @Test
    public void songIsSharedToSinaAfterSigningIn() throws Exception {
        ActRoot act = Online.start();
        menu(act, R.id.menu_register);
        type(R.id.login_account, "sharer@mail.example");
        type(R.id.login_password, "secret1");
        click(v(R.id.register_do));
        Online.await(() -> top() == R.id.VCMyMusic);

        menu(act, R.id.menu_recommend);
        click(v(R.id.button_square_rec));
        ListView singles = (ListView) v(R.id.vrsListView);
        Online.await(() -> singles.getCount() > 1);
        // Row 2 is expanded to reveal its share button; its song is expected to be the one named
        // on the send page.
        click(row(singles, 2, R.id.expand_button));
        click(row(singles, 2, R.id.accordion_share_button));
        assertEquals(R.id.main_down_layout_button2, top());

        // Picking row 0 is expected to start sign-in, which signIn takes as the next activity
        // started for a result; the send page's title later confirms which platform was chosen.
        tap((ListView) v(R.id.vc_commonshare_list), 0);
        Online.signIn(act);
        // The send page appears only after the sign-in result reaches the app, so it is awaited.
        Online.await(() -> top() == R.id.VCCommonShareSend);
        assertEquals("分享到新浪微博", text(R.id.vc_commonshare_tv_title));
        assertEquals("Blue Hour", text(R.id.vc_commonshare_tv_songname));
        click(v(R.id.vc_commonshare_btn_sendButton));
        Online.await(() -> ShadowToast.showedToast("分享成功"));
        // A successful send returns to the singles page the share started from.
        Online.await(() -> top() == R.id.VCRecSingles);
    }

    @Test
    public void sharingAccountIsBoundAndUnbound() throws Exception {
        ActRoot act = Online.start();
        menu(act, R.id.menu_setting);
        click(v(R.id.vc_setting_suggestion));
        assertEquals(R.id.VCSettingBindShare, top());
        assertEquals("未绑定", text(R.id.vc_bindshare_qzone_state));

        // Clicking an unbound entry starts sign-in; clicking it again once bound asks to unbind,
        // which is confirmed in the dialog.
        click(v(R.id.vc_bindshare_qzone));
        Online.signIn(act);
        Online.await(() -> text(R.id.vc_bindshare_qzone_state).equals("已绑定"));
        // Binding one account leaves the other one unbound.
        assertEquals("未绑定", text(R.id.vc_bindshare_sina_state));

        click(v(R.id.vc_bindshare_qzone));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_confirm));
        assertEquals("未绑定", text(R.id.vc_bindshare_qzone_state));
    }
}
