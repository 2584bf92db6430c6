/*
 * Holds static view configuration: a set of numeric message codes, a table of layout rows, and a
 * list of view ids checked by isViewId.
 */
package com.melnolin.vc.config;

import com.melnolin.R;
import android.view.Gravity;

public class VCConfig {

    /**
     * Plain mutable static longs, not final, so any code can change them at run time.
     */
    public static long msgCodeA = 100;
    public static long msgCodeB = 101;
    public static long msgCodeC = 121;
    public static long msgCodeD = 122;
    public static long msgCodeE = 123;
    public static long msgCodeF = 124;
    public static long msgCodeG = 125;
    public static long msgCodeH = 126;
    public static long msgCodeI = 127;
    public static long msgCodeJ = 128;
    public static long msgCodeK = 129;
    public static long msgCodeL = 130;
    public static long msgCodeM = 131;

    /**
     * 视图配置表，每行六项
     */
    public static final int viewLayoutTable[][]={
            { R.id.menu_mymusic,        R.id.id_main_panel,         	Gravity.CENTER,   R.id.VCMyMusic,  0, 1},
            { R.id.menu_recommend,        R.id.id_main_panel,            Gravity.CENTER,   R.id.VCRecMain,  0, 1},
            { R.id.menu_search,        R.id.id_main_panel,         Gravity.CENTER,   R.id.VCSearchHome,  0, 1},
            { R.id.menu_artist,		R.id.id_main_panel,		Gravity.CENTER,	R.id.VCArtistMain,  0, 1},
            { R.id.menu_rank,		R.id.id_main_panel,		Gravity.CENTER,	R.id.VCRankMain,  0, 1},
            { R.id.menu_radio,	R.id.id_main_panel,	Gravity.CENTER,	R.id.VCRadioMain,  0, 1},
            { R.id.menu_setting,		R.id.id_main_panel,	Gravity.CENTER,	R.id.VCSettingMain,  0, 1},
            { R.id.page_login_MyMusicCloudLogin,		R.id.id_main_panel,	Gravity.CENTER,	R.id.VCLogin,  0, 1},
            { R.id.menu_register,		R.id.id_main_panel,		Gravity.CENTER,	R.id.VCOmRegister,  0, 1},
            { R.id.header_avatar,			R.id.id_main_panel,			Gravity.CENTER,	R.id.id_right_panel_massage, 0, 1},
            { R.id.menu_message,		R.id.id_main_panel,		Gravity.CENTER,	R.id.VCMessage, 0, 1},
            { R.id.menu_exit,		R.id.id_main_panel,		Gravity.CENTER,	R.id.VCExit, 0, 0},
    };


    /**
     * R.id.VCMyMusicDownloadEdit is listed twice; for isViewId a repeated entry gives the same
     * result as a single one.
     */
    public static final int viewIds[] = {
            R.id.VCLogin,
            R.id.VCOmRegister,
            R.id.VCMyMusicDownloadEdit,
            R.id.VCSettingFeedback,
            R.id.VCCommonShareSend,
            R.id.VCCommonEdit,
            R.id.VCMyMusicCloudEdit,
            R.id.VCMyMusicDownloadEdit,
            R.id.VCMyMusicMyLoveEdit,
            R.id.action_myapp_listened_recently_edit,
            R.id.action_myapp_song_edit,
            R.id.id_right_panel_useridentifier
    };

    /**
     * 判断id是否属于viewIds
     */
    public static boolean isViewId(int id) {
        // Stays false for an empty array or an id not in the list.
        boolean ret = false;
        if (viewIds != null && viewIds.length > 0) {
            // A linear scan that stops at the first match; for example R.id.VCLogin matches at
            // index 0 and returns true at once.
            for (int i = 0; i < viewIds.length; i++) {
                if (id == viewIds[i]) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }
}
