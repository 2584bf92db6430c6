/*
 * Checks the settings screens. settings starts the app on the settings page; each test clicks
 * switches and entries there and checks the stored preferences through PrefsStore, the page now on
 * top, toasts, started services and activities, and files. Sub-pages are opened from the main
 * settings page, so each step returns with its back or close button before the next step. Some
 * results arrive later, such as the version check and the package download, and these are waited
 * on.
 */
package com.melnolin.vc.online;

import static com.melnolin.vc.online.Online.click;
import static com.melnolin.vc.online.Online.menu;
import static com.melnolin.vc.online.Online.top;
import static com.melnolin.vc.online.Online.type;
import static com.melnolin.vc.online.Online.v;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melnolin.ActRoot;
import com.melnolin.R;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The settings: switches, sound effects, skins, sleep timer, feedback, about, upgrade, cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static ActRoot settings() throws Exception {
        ActRoot act = Online.start();
        menu(act, R.id.menu_setting);
        assertEquals(R.id.VCSettingMain, top());
        return act;
    }

    static boolean pref(String key) {
        // A missing key reads as false, so asserting true shows that the click stored the value.
        return PrefsStore.getInstance().getBooleanOr(key, false);
    }

    @Test
    public void switchesAreKeptAndWifiOnlyHoldsTheCatalogueBack() throws Exception {
        ActRoot act = settings();
        // Wifi-only starts off and shake-to-change starts on; the clicks below flip all four
        // switches.
        assertFalse(((CheckBox) v(R.id.vc_setting_onlywifi_check)).isChecked());
        assertTrue(((CheckBox) v(R.id.vc_setting_shakechangesong_check)).isChecked());
        click(v(R.id.vc_setting_onlywifi_check));
        click(v(R.id.vc_setting_downwithlisten_check));
        click(v(R.id.vc_setting_linecontrol_check));
        click(v(R.id.vc_setting_shakechangesong_check));
        assertTrue(pref("setting_onlywifi"));
        assertTrue(pref("setting_downwithlisten"));
        // These two switches start on, so after the click they must read false. The default of
        // true makes an unset key fail this check.
        assertFalse(PrefsStore.getInstance().getBooleanOr("setting_linecontrol", true));
        assertFalse(PrefsStore.getInstance().getBooleanOr("setting_shakechangesong", true));
        // Started services are taken in order until one with the shake action turns up; turning
        // the shake switch is expected to start that service.
        Intent shake = shadowOf(act.getApplication()).getNextStartedService();
        while (shake != null && !"cn.kuwo.player.shake".equals(shake.getAction())) {
            shake = shadowOf(act.getApplication()).getNextStartedService();
        }
        assertTrue(shake != null);

        // on the stand-in's mobile network the singles wait for the user's leave
        menu(act, R.id.menu_recommend);
        click(v(R.id.button_square_rec));
        // With wifi-only on and the network not wifi, the singles page shows a wrapper instead of
        // loading, so the list holds only its footer.
        assertTrue(v(R.id.psWifiWrapper).isShown());
        ListView singles = (ListView) v(R.id.vrsListView);
        assertEquals(0, singles.getCount() - singles.getFooterViewsCount());
        // The open-wifi button lets the list load and, as checked below, turns the wifi-only
        // preference back off.
        click(v(R.id.psOpenWifiButton));
        Online.await(() -> singles.getCount() - singles.getFooterViewsCount() == 4);
        assertFalse(pref("setting_onlywifi"));

        // the network is lost
        shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        act.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Online.settle();
        assertTrue(ShadowToast.showedToast("网络连接已断开"));
    }

    @Test
    public void soundEffectSkinAndSleepTimer() throws Exception {
        settings();
        // The entry ids do not match the pages they open: vc_setting_msg opens sound effects,
        // vc_setting_privacy opens skins and vc_setting_feedback opens the sleep timer.
        click(v(R.id.vc_setting_msg));
        assertEquals(R.id.VCSettingTimbre, top());
        click(v(R.id.setting_timbre_radio2));
        assertEquals(2, PrefsStore.getInstance().getIntOr("setting_timbre", 0));
        click(v(R.id.setting_timbre_go_back));

        click(v(R.id.vc_setting_privacy));
        assertEquals(R.id.VCSettingSkin, top());
        ViewGroup skins = (ViewGroup) v(R.id.vc_setting_skin_list);
        Online.await(() -> skins.getChildCount() > 1);
        ((CompoundButton) skins.getChildAt(1)).setChecked(true);
        click(v(R.id.vc_setting_skin_sure));
        Online.await(() -> PrefsStore.getInstance().getIntOr("SKIN_ID", 0) != 0);
        click(v(R.id.vc_setting_skin_back));

        click(v(R.id.vc_setting_feedback));
        assertEquals(R.id.VCSettingSleeptimer, top());
        TextView left = (TextView) ((ViewGroup) v(R.id.setting_sleeptimer_seekview)).getChildAt(0);
        // The timer's left label starts at 100 minutes; once the timer is on, the countdown is
        // expected to show 99 minutes and some seconds.
        assertEquals("100:00", left.getText().toString());
        click(v(R.id.setting_sleeptimer_switch));
        assertTrue(pref("setting_sleeptimer"));
        Online.await(() -> left.getText().toString().startsWith("99:"));
        click(v(R.id.setting_sleeptimer_switch));
        assertFalse(pref("setting_sleeptimer"));
    }

    @Test
    public void feedbackAboutAndUpgrade() throws Exception {
        ActRoot act = settings();
        // vc_setting_checkupgrade opens the feedback page; sending from it returns to the main
        // settings page.
        click(v(R.id.vc_setting_checkupgrade));
        assertEquals(R.id.VCSettingFeedback, top());
        type(R.id.idtContent, "好用");
        click(v(R.id.idtCommit));
        Online.await(() -> top() == R.id.VCSettingMain);
        assertTrue(ShadowToast.showedToast("发送成功，谢谢您的支持！"));

        click(v(R.id.vc_setting_share));
        assertEquals(R.id.VCSettingAbout, top());
        assertEquals("Android版V2.0.2", ((TextView) v(R.id.vsaVersion)).getText().toString());
        click(v(R.id.vsaClose));

        // the stand-in has a newer version: its package is fetched and handed to the installer
        Online.await(() -> ((TextView) v(R.id.vc_setting_version)).getText().toString().startsWith("可升级"));
        click(v(R.id.vc_setting_upgrade));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_confirm));
        Intent install = null;
        // The download takes real time, so the loop settles and drains started activities for up
        // to 10 seconds. It keeps only the activity typed as an Android package and skips any
        // others.
        for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end; ) {
            Online.settle();
            Intent next = shadowOf(act).getNextStartedActivity();
            if (next != null && "application/vnd.android.package-archive".equals(next.getType())) install = next;
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer's file URI must point to a non-empty downloaded file.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void clearCacheAndLogOutWhenLoggedIn() throws Exception {
        ActRoot act = settings();
        // The account entry opens the register page; registering returns to the main settings
        // page.
        click(v(R.id.vc_setting_om));
        assertEquals(R.id.VCOmRegister, top());
        type(R.id.login_account, "cache@mail.example");
        type(R.id.login_password, "secret1");
        click(v(R.id.register_do));
        Online.await(() -> top() == R.id.VCSettingMain);

        // A file placed in the image cache directory must be gone after the cache is cleared.
        File cached = new File(StoragePaths.imagePath, "cover.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        click(v(R.id.vc_setting_clearcache));
        Online.await(() -> !cached.exists());

        click(v(R.id.vc_setting_logout));
        // Logging out is confirmed in the dialog, and the guest entry is shown once the page
        // reflects the logged-out state.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_confirm));
        assertTrue(ShadowToast.showedToast("注销成功"));
        Online.await(() -> v(R.id.vc_setting_guest).isShown());
    }
}
