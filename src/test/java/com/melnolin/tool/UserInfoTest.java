/*
 * Logs in a newly registered user through MelnoLinApiService, served by StandIn. It then uploads
 * sex and city codes and a cropped avatar, with each upload result recorded as "ok" or "failed".
 * fetchUserInfo must then turn the stored codes into province and city names and the sex into its
 * display word. The avatar served at the avatar URL must match the uploaded bytes. The second test
 * shows Tool_City fetching the city list once, then answering from the records set on
 * ConfigManager without another fetch.
 */
package com.melnolin.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.melnolin.OMApplication;
import com.melnolin.custom.component.cropimage.CropImage;
import com.melnolin.custom.component.cropimage.CropImageView;
import com.melnolin.framework.core.DLWrapper;
import com.melnolin.framework.database.DbTable;
import com.melnolin.library.StandIn;
import com.melnolin.library.melnolin.io.MelnoLinLoginHandler;
import com.melnolin.library.melnolin.io.model.MelnoLinUser;
import com.melnolin.library.melnolin.io.service.MelnoLinApiService;
import com.melnolin.tool.Tool_City.OnCityListObtain;
import com.melnolin.tool.Tool_UserInfoHelper.OnUploadResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * User info as the account screens drive it: the logged-in user's sex and city are edited, the
 * cropped avatar is uploaded, and the info read back turns the city codes into names from the
 * city list.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    Activity activity;

    @Before
    public void setUp() {
        StandIn.start();
        activity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void editedInfoAndAvatarComeBack() throws Exception {
        // logIn must come first: the uploads read access_token and uid from ConfigManager.
        MelnoLinUser user = logIn("info@mail.example");
        List<String> results = new ArrayList<String>();
        // The codes "11" and "5" must come back as the province and city names asserted below.
        Tool_UserInfoHelper.uploadUserInfo(recorder(results), null, "female", "11", "5");
        // Each recorder callback adds one entry, so waiting for sizes 1 and then 2 keeps the two
        // uploads in order.
        StandIn.await(() -> results.size() == 1);

        // A 50x40 red bitmap is cropped and saved; uploadTempAvatar then sends the saved image.
        Bitmap photo = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        CropImage crop = new CropImage(activity, new CropImageView(activity), new Handler(Looper.getMainLooper()));
        crop.crop(photo);
        crop.saveImage(crop.getCroppedImage());
        Tool_UserInfoHelper.uploadTempAvatar(recorder(results));
        StandIn.await(() -> results.size() == 2);
        assertEquals("[ok, ok]", results.toString());
        // The uploaded avatar is read from <getCurrentUser()>/<userId>/avatar.png.
        File avatar = new File(ConfigManager.getCurrentUser() + "/" + user.userId + "/avatar.png");
        byte[] uploaded = Files.readAllBytes(avatar.toPath());

        Tool_UserInfoHelper.fetchUserInfo(activity, user);
        // The test waits for the city name, then expects the province and sex to have been set
        // alongside it.
        StandIn.await(() -> "朝阳区".equals(ConfigManager.getInstance().getConfig("USERINFO_LOCATION_CITY")));
        assertEquals("北京", ConfigManager.getInstance().getConfig("USERINFO_LOCATION_PROVINCE"));
        assertEquals("女", ConfigManager.getInstance().getConfig("sexuality"));
        // Fetching the avatar URL must return exactly the uploaded bytes.
        assertArrayEquals(uploaded, new DLWrapper().fetch(UrlBuilder.getAvatarUrlPrefix() + user.userId + ".png"));
    }

    @Test
    public void cityListIsFetchedThenTakenFromTheCache() {
        List<DbTable[]> lists = new ArrayList<DbTable[]>();
        OnCityListObtain keep = new OnCityListObtain() {
            @Override
            public void onCityListObtained(DbTable[] cityList) {
                lists.add(cityList);
            }

            @Override
            public void onCityListFailed() {
            }
        };
        // The first request goes out asynchronously, so the result is awaited.
        Tool_City.fetchCityList(keep);
        StandIn.await(() -> lists.size() == 1);
        // Parsing the first entry's areas yields "东城区" as the first name.
        DbTable[] areas = Tool_City.parseCityArea(lists.get(0)[0]);
        assertEquals("东城区", areas[0].getValue("cityareaname"));

        // ActRoot keeps the list fetched at start; later asks are answered at once
        ConfigManager.getInstance().setConfigRecords(lists.get(0));
        // This request is answered synchronously, since no wait follows.
        Tool_City.fetchCityList(keep);
        // The second callback receives the very same array object, not a new fetch.
        assertSame(lists.get(0), lists.get(1));
    }

    /** Registers and keeps the user as the log-in screens do. */
    static MelnoLinUser logIn(String email) {
        // Only onSuccess is handled, so a failed registration leaves the wait below unsatisfied.
        List<MelnoLinUser> users = new ArrayList<MelnoLinUser>();
        MelnoLinApiService.getInstance().register(email, "secret", null, null, new MelnoLinLoginHandler() {
            @Override
            public void onSuccess(MelnoLinUser user) {
                users.add(user);
            }
        });
        StandIn.await(() -> users.size() == 1);
        MelnoLinUser user = users.get(0);
        // The user, access token and uid are stored as the log-in screens do, for later requests
        // to use.
        OMApplication.getInstance().setUser(user);
        ConfigManager.getInstance().setConfig("access_token", user.accessToken);
        ConfigManager.getInstance().setConfig("uid", user.userId);
        return user;
    }

    static OnUploadResult recorder(List<String> results) {
        // Each callback appends one word, so callers can count results and check their outcomes.
        return new OnUploadResult() {
            @Override
            public void onUploadSuccess() {
                results.add("ok");
            }

            @Override
            public void onUploadFailure() {
                results.add("failed");
            }
        };
    }
}
