/*
 * Saves a user's profile fields to a dedicated SharedPreferences file and rebuilds a
 * MelnoLinUserDetailInfo from it. On save, the city and district names are looked up from the
 * codes through CityUtil before they are written, so a code found in the bundled list replaces the
 * caller's name. Reading returns null when the stored profile looks absent.
 * MelnoLinUserKeeper.readUser calls readUserDetailInfo to attach this profile to the logged-in
 * user.
 */
package com.melnolin.library.melnolin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melnolin.library.melnolin.io.model.MelnoLinUserDetailInfo;
import com.melnolin.library.utils.SharedPreferencesCompat;

public class MelnoLinUserDetailInfoKeeper {
    /**
     * Used by clear, keepUserDetailInfo and readUserDetailInfo. A key written in one method must
     * match the key read in another.
     */
    protected static final String PREFERENCES_NAME = "melnolin_user_detailinfo_store";


    public static void clear(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    public static void keepUserDetailInfo(Context context, MelnoLinUserDetailInfo info) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("uid", info.userId);
        editor.putString("nick", info.nick);
        editor.putInt("city_code", info.cityCode);
        editor.putInt("city_area_code", info.cityAreaCode);
        editor.putString("sexuality", info.sexuality);
        editor.putString("profile_image_url", info.avatarUrl);
        editor.putString("avatar_large", info.avatarUrlBig);
        editor.putString("avatar_large_c", info.avatarUrlBigCircle);
        // Must run before the two name puts below, because it fills info.cityName and
        // info.cityAreaName from the codes. It also changes the caller's object, and it parses the
        // city resource again on every save.
        CityUtil.setUserCityInfo(context, info);
        editor.putString("city_name", info.cityName);
        editor.putString("city_area_name", info.cityAreaName);
        SharedPreferencesCompat.apply(editor);
    }

    public static MelnoLinUserDetailInfo readUserDetailInfo(Context context) {
        MelnoLinUserDetailInfo info = new MelnoLinUserDetailInfo();
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
        info.userId = pref.getString("uid", "");
        info.nick = pref.getString("nick", "");

        // Missing codes read back as 0.
        info.cityCode = pref.getInt("city_code", 0);
        info.cityAreaCode = pref.getInt("city_area_code", 0);
        info.sexuality = pref.getString("sexuality", "");
        info.avatarUrl = pref.getString("profile_image_url","");
        info.avatarUrlBig = pref.getString("avatar_large","");
        info.avatarUrlBigCircle = pref.getString("avatar_large_c","");
        info.cityName = pref.getString("city_name","");
        info.cityAreaName = pref.getString("city_area_name","");
        // The profile counts as absent only when uid, nick and avatar_large are all empty. Other
        // fields, such as a city code, do not keep it from returning null.
        if (TextUtils.isEmpty(info.userId) && TextUtils.isEmpty(info.nick) && TextUtils.isEmpty(info.avatarUrlBig)) {
            return null;
        }
        return info;
    }
}
