package com.melnolin.vc.online;

import static com.melnolin.vc.online.Online.click;
import static com.melnolin.vc.online.Online.menu;
import static com.melnolin.vc.online.Online.top;
import static com.melnolin.vc.online.Online.type;
import static com.melnolin.vc.online.Online.v;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnolin.ActRoot;
import com.melnolin.R;
import com.melnolin.framework.database.DbTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The user's info: name, city and area, and an avatar picked, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    static String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /** Registers from the menu and opens the user's info from the menu's avatar. */
    static ActRoot registered(String email) throws Exception {
        ActRoot act = Online.start();
        menu(act, R.id.menu_register);
        type(R.id.login_account, email);
        type(R.id.login_password, "secret1");
        click(v(R.id.register_do));
        Online.await(() -> top() == R.id.VCMyMusic);
        menu(act, R.id.header_avatar);
        Online.await(() -> top() == R.id.id_right_panel_massage);
        return act;
    }

    @Test
    public void nameCityAndArea() throws Exception {
        registered("walker@mail.example");
        Online.await(() -> text(R.id.vc_user_info_name_text).equals("walker"));

        click(v(R.id.vc_user_info_name_layout));
        assertEquals(R.id.VCUserChangeUsername, top());
        type(R.id.account_name_input, "Walker Two");
        click(v(R.id.submit_account_name_btn));
        Online.await(() -> top() == R.id.id_right_panel_massage);
        Online.await(() -> text(R.id.vc_user_info_name_text).equals("Walker Two"));

        click(v(R.id.vc_user_info_local_layout));
        ListView cities = (ListView) v(R.id.userinfo_city_lv);
        Online.await(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
        String city = ((DbTable) cities.getAdapter().getItem(0)).getValue("cityname");
        Online.tap(cities, 0);
        Online.await(() -> top() == R.id.VCUserInfoCityArea);
        ListView areas = (ListView) v(R.id.lv_city_area_content);
        Online.await(() -> areas.getAdapter() != null && areas.getAdapter().getCount() > 0);
        String area = ((DbTable) areas.getAdapter().getItem(0)).getValue("cityareaname");
        Online.tap(areas, 0);
        Online.await(() -> top() == R.id.id_right_panel_massage);
        assertEquals(city + " " + area, text(R.id.vc_user_info_local_text));
    }

    @Test
    public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
        ActRoot act = registered("painter@mail.example");
        File picture = new File(act.getCacheDir(), "picture.png");
        Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        click(v(R.id.avatar_layout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.photo_dialog_gallery));
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Online.await(() -> top() == R.id.id_right_panel_useridentifier);

        click(v(R.id.user_info_change_avatar_save));
        Online.await(() -> top() == R.id.id_right_panel_massage);
        ImageView avatar = (ImageView) v(R.id.avatar_image);
        Online.await(() -> avatar.getDrawable() != null);
        assertNotNull(((android.graphics.drawable.BitmapDrawable) avatar.getDrawable()).getBitmap());
    }
}
