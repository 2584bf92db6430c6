/*
 * Declares screen and binding tables as static data, with no methods. screens lists one row per
 * view ID: a layer, a rotation, the class, a slot that is always null, and a layout ID or null.
 * bindings refers to those view IDs in two forms. Either an ID is paired with itself plus a type
 * number, or it is paired with a number from 10000 to 10015 plus -1. placeholders is empty. The
 * class checks neither row shape nor whether IDs agree between tables, so an edit to one table
 * must be matched by hand in the other.
 */
package com.melnolin.vc.config;

import com.melnolin.R;
import com.melnolin.vc.PSC;
import com.melnolin.vc.VCArtistHOR;
import com.melnolin.vc.VCArtistList;
import com.melnolin.vc.VCArtistMain;
import com.melnolin.vc.VCCommonEdit;
import com.melnolin.vc.VCCommonShare;
import com.melnolin.vc.VCCommonShareSend;
import com.melnolin.vc.VCMessage;
import com.melnolin.vc.VCMyMusic;
import com.melnolin.vc.VCMyMusicCloud;
import com.melnolin.vc.VCMyMusicCloudEdit;
import com.melnolin.vc.VCMyMusicCloudList;
import com.melnolin.vc.VCMyMusicDownLoad;
import com.melnolin.vc.VCMyMusicDownloadEdit;
import com.melnolin.vc.VCMyMusicMyLove;
import com.melnolin.vc.VCMyMusicMyLoveEdit;
import com.melnolin.vc.VCMyMusicNSong;
import com.melnolin.vc.VCMyMusicNSongAlbum;
import com.melnolin.vc.VCMyMusicNSongArtist;
import com.melnolin.vc.VCMyMusicNSongDetail;
import com.melnolin.vc.VCMyMusicNSongSingles;
import com.melnolin.vc.VCMyMusicRecentListen;
import com.melnolin.vc.VCMyMusicRecentListenEdit;
import com.melnolin.vc.VCMyMusicScan;
import com.melnolin.vc.VCMyMusicScanFolder;
import com.melnolin.vc.VCMyMusicSongEdit;
import com.melnolin.vc.VCOmLogin;
import com.melnolin.vc.VCOmRegister;
import com.melnolin.vc.VCPlayBar;
import com.melnolin.vc.VCPlayList;
import com.melnolin.vc.VCPlayLyricView;
import com.melnolin.vc.VCPlayPage;
import com.melnolin.vc.VCRadioMain;
import com.melnolin.vc.VCRankMain;
import com.melnolin.vc.VCRankSong;
import com.melnolin.vc.VCRecArtist;
import com.melnolin.vc.VCRecArtistDetail;
import com.melnolin.vc.VCRecArtistDetailAlbum;
import com.melnolin.vc.VCRecArtistDetailIndex;
import com.melnolin.vc.VCRecArtistDetailInfo;
import com.melnolin.vc.VCRecGedan;
import com.melnolin.vc.VCRecGedanDetail;
import com.melnolin.vc.VCRecMain;
import com.melnolin.vc.VCRecSingles;
import com.melnolin.vc.VCSearchHome;
import com.melnolin.vc.VCSearchResult;
import com.melnolin.vc.VCSearchSong;
import com.melnolin.vc.VCSettingAbout;
import com.melnolin.vc.VCSettingBindShare;
import com.melnolin.vc.VCSettingFeedback;
import com.melnolin.vc.VCSettingMain;
import com.melnolin.vc.VCSettingSkin;
import com.melnolin.vc.VCSettingSleeptimer;
import com.melnolin.vc.VCSettingTimbre;
import com.melnolin.vc.VCUserChangeAvatar;
import com.melnolin.vc.VCUserChangeUsername;
import com.melnolin.vc.VCUserInfo;
import com.melnolin.vc.VCUserInfoCity;
import com.melnolin.vc.VCUserInfoCityArea;
import com.melnolin.vc.VCUserShowAvatar;

/**
 * Both tables are public, static and not final, so any code can replace them or change a row, and
 * every reader sees that change. Since the rows are Object arrays, each int ID is boxed to an
 * Integer. In screens every layer is 0 except the main panel row at 100, and every rotation is 0.
 * Five rows, such as VCSearchSong, hold a null layout, so a reader must test that slot before
 * unboxing it. One class may back several IDs: VCArtistHOR serves three and VCPlayList two. Some
 * screens, such as VCSettingTimbre, have no binding row at all.
 */
public class ViewRegistry {

    /**
     * 向系统中注册包含的所有View. <br/>
     * Each entry includes 6 objects. <br/>
     * <ul>
     * <li>the unique View ID
     * <li>the layer the View should be considered a part of
     * <li>rotation mode
     * <li>the Class of the View
     * <li>an Integer scene restorer (null here)
     * <li>the layout resource ID of the View, or null
     * </ul>
     */
    public static Object[][] screens = new Object[][]{

            {R.id.id_main_panel, 100, 0, PSC.class, null, R.layout.psc},

            {R.id.VCMyMusic, 0, 0, VCMyMusic.class, null, R.layout.vc_my_music},
            {R.id.VCMyMusicLocalDownloaded, 0, 0, VCMyMusicNSong.class, null, R.layout.vc_my_music_nsong},
            {R.id.vc_mymusic_nsongs_singles, 0, 0, VCMyMusicNSongSingles.class, null, R.layout.vc_my_music_nsong_singles},//本地歌曲

            {R.id.vc_mymusic_nsongs_artist, 0, 0, VCMyMusicNSongArtist.class, null, null},
            {R.id.vc_mymusic_nsongs_album, 0, 0, VCMyMusicNSongAlbum.class, null, null},
            {R.id.vc_mymusic_nsongs, 0, 0, VCMyMusicNSongDetail.class, null, R.layout.vc_my_music_nsong_detail},
            {R.id.vc_scan, 0, 0, VCMyMusicScan.class, null, R.layout.vc_my_music_scan},
            {R.id.VCMyMusicScanFolder, 0, 0, VCMyMusicScanFolder.class, null, R.layout.vc_my_music_scan_folder},

            {R.id.VCMyMusicDownLoad, 0, 0, VCMyMusicDownLoad.class, null, R.layout.vc_my_music_download}, //我的下载
            {R.id.VCMyMusicDownloadEdit, 0, 0, VCMyMusicDownloadEdit.class, null, R.layout.vc_my_music_download_edit},
            {R.id.vc_id_mymusic_cloud, 0, 0, VCMyMusicCloud.class, null, R.layout.vc_my_music_cloud},//我的云
            {R.id.VCMyMusicCloudList, 0, 0, VCMyMusicCloudList.class, null, R.layout.vc_my_music_cloud_list},

            {R.id.viewRecentListen, 0, 0, VCMyMusicRecentListen.class, null, R.layout.vc_my_music_recent_listen}, //最近播放
            {R.id.action_myapp_listened_recently_edit, 0, 0, VCMyMusicRecentListenEdit.class, null, R.layout.vc_my_music_edit},
            {R.id.VCMyFavorite, 0, 0, VCMyMusicMyLove.class, null, R.layout.vc_my_music_my_love}, //我的收藏
            {R.id.action_myapp_song_edit, 0, 0, VCMyMusicSongEdit.class, null, R.layout.vc_my_music_song_edit}, //歌曲的编辑
            {R.id.VCMyMusicCloudEdit, 0, 0, VCMyMusicCloudEdit.class, null, R.layout.vc_my_music_edit},
            {R.id.VCMyMusicMyLoveEdit, 0, 0, VCMyMusicMyLoveEdit.class, null, R.layout.vc_my_music_edit}, //我的收藏编辑

            {R.id.VCRecMain, 0, 0, VCRecMain.class, null, R.layout.vc_rec_main},
            {R.id.VCRecSingles, 0, 0, VCRecSingles.class, null, R.layout.vc_rec_singles},
            {R.id.VCRecGedan, 0, 0, VCRecGedan.class, null, R.layout.vc_rec_gedan},
            {R.id.rec_gedan_detail_list_item, 0, 0, VCRecGedanDetail.class, null, R.layout.vc_rec_gedan_detail},

            {R.id.VCRecArtist, 0, 0, VCRecArtist.class, null, R.layout.vc_rec_artist},
            {R.id.VCRecArtistDetail, 0, 0, VCRecArtistDetail.class, null, R.layout.vc_rec_artist_detail},
            {R.id.VCRecArtistDetailIndex, 0, 0, VCRecArtistDetailIndex.class, null, null},
            {R.id.VCRecArtistDetailAlbum, 0, 0, VCRecArtistDetailAlbum.class, null, null},
            {R.id.VCRecArtistDetailInfo, 0, 0, VCRecArtistDetailInfo.class, null, R.layout.vc_rec_artist_detail_info},

            {R.id.VCCommonEdit, 0, 0, VCCommonEdit.class, null, R.layout.vc_common_edit},
            {R.id.main_down_layout_button2, 0, 0, VCCommonShare.class, null, R.layout.vc_common_share},
            {R.id.VCCommonShareSend, 0, 0, VCCommonShareSend.class, null, R.layout.vc_common_share_send},

            {R.id.VCRecAlbum, 0, 0, VCRecGedan.class, null, R.layout.vc_rec_gedan},
            {R.id.recommend_singer_album_list_item, 0, 0, VCRecGedanDetail.class, null, R.layout.vc_rec_gedan_detail},

            {R.id.VCSearchHome, 0, 0, VCSearchHome.class, null, R.layout.vc_search_home},//搜索
            {R.id.VCSearchResult, 0, 0, VCSearchResult.class, null, R.layout.vc_search_result},
            {R.id.VCSearchSong, 0, 0, VCSearchSong.class, null, null},

            {R.id.VCArtistMain, 0, 0, VCArtistMain.class, null, R.layout.vc_artist_main},//歌手推荐
            {R.id.list_artist_chinese, 0, 0, VCArtistHOR.class, null, R.layout.vc_artist_hor},
            {R.id.list_artist_japanese, 0, 0, VCArtistHOR.class, null, R.layout.vc_artist_hor},
            {R.id.list_artist_western, 0, 0, VCArtistHOR.class, null, R.layout.vc_artist_hor},
            {R.id.VCArtistList, 0, 0, VCArtistList.class, null, R.layout.vc_artist_list},

            {R.id.VCRankMain, 0, 0, VCRankMain.class, null, R.layout.vc_rank_main},//排行榜
            {R.id.VCRankSong, 0, 0, VCRankSong.class, null, R.layout.vc_rank_song},

            {R.id.VCSettingMain, 0, 0, VCSettingMain.class, null, R.layout.vc_setting_main},//设置
            {R.id.VCSettingTimbre, 0, 0, VCSettingTimbre.class, null, R.layout.vc_setting_timbre},
            {R.id.VCSettingSleeptimer, 0, 0, VCSettingSleeptimer.class, null, R.layout.vc_setting_sleeptimer},
            {R.id.VCSettingBindShare, 0, 0, VCSettingBindShare.class, null, R.layout.vc_setting_bind_share},
            {R.id.VCSettingFeedback, 0, 0, VCSettingFeedback.class, null, R.layout.vc_setting_feedback},
            {R.id.VCSettingSkin, 0, 0, VCSettingSkin.class, null, R.layout.vc_setting_skin},
            {R.id.VCSettingAbout, 0, 0, VCSettingAbout.class, null, R.layout.vc_setting_about},

            {R.id.VCRadioMain, 0, 0, VCRadioMain.class, null, R.layout.vc_radio_main},
            {R.id.VCLogin, 0, 0, VCOmLogin.class, null, R.layout.vc_om_login},
            {R.id.VCOmRegister, 0, 0, VCOmRegister.class, null, R.layout.vc_om_register},
            {R.id.VCMessage, 0, 0, VCMessage.class, null, R.layout.vc_message},
            {R.id.page_play_bar, 0, 0, VCPlayBar.class, null, R.layout.vc_play_bar},
            {R.id.VCPlayLyricView, 0, 0, VCPlayLyricView.class, null, R.layout.vc_play_lyric_view},
            {R.id.VCPlayPageList, 0, 0, VCPlayList.class, null, R.layout.vc_play_list},
            {R.id.page_play, 0, 0, VCPlayPage.class, null, R.layout.vc_play_page},
            {R.id.VCPlayList, 0, 0, VCPlayList.class, null, R.layout.vc_play_list},

            {R.id.id_right_panel_massage, 0, 0, VCUserInfo.class, null, R.layout.vc_user_info},
            {R.id.id_right_panel_useridentifier, 0, 0, VCUserChangeAvatar.class, null, R.layout.vc_user_change_avatar},
            {R.id.VCUserChangeUsername, 0, 0, VCUserChangeUsername.class, null,
                    R.layout.vc_user_change_username},
            {R.id.VCUserShowAvatar, 0, 0, VCUserShowAvatar.class, null, R.layout.vc_user_show_avatar},
            {R.id.VCUserInfoCity, 0, 0, VCUserInfoCity.class, null, R.layout.vc_user_info_city},
            {R.id.VCUserInfoCityArea, 0, 0, VCUserInfoCityArea.class, null, R.layout.vc_user_info_city}//区域选择
    };

    /**
     * 关于View的关连关系的注册.<p/>
     * <p>
     * Each entry is 3 integers. <br/>
     * <ul>
     * <li>view ID - the ID of a view declared in screens[][]
     * <li>transitioning to view ID - either the same as the FIRST value, or an integer of
     * something that is not declared in screens[][]
     * <li>type of transition, or -1
     * </ul>
     */
    public static Object[][] bindings = new Object[][]{
            {R.id.id_main_panel, R.id.id_main_panel, 0}, {R.id.id_main_panel, R.id.id_main_panel, 1}, {R.id.id_main_panel, R.id.id_main_panel, 2},
            {R.id.id_main_panel, R.id.id_main_panel, 3}, {R.id.id_main_panel, R.id.id_main_panel, 7}, {R.id.id_main_panel, R.id.id_main_panel, 16},
            {R.id.id_main_panel, R.id.id_main_panel, 17}, {R.id.id_main_panel, R.id.id_main_panel, 18}, {R.id.id_main_panel, R.id.id_main_panel, 20},

            {R.id.VCRecMain, R.id.VCRecMain, 9}, {R.id.VCRecSingles, R.id.VCRecSingles, 9}, {R.id.VCRecAlbum, R.id.VCRecAlbum, 9},
            {R.id.VCRecGedan, R.id.VCRecGedan, 9}, {R.id.VCRecArtist, R.id.VCRecArtist, 9}, {R.id.rec_gedan_detail_list_item, R.id.rec_gedan_detail_list_item, 9},
            {R.id.recommend_singer_album_list_item, R.id.recommend_singer_album_list_item, 9}, {R.id.VCRecArtistDetail, R.id.VCRecArtistDetail, 9}, {R.id.VCArtistMain, R.id.VCArtistMain, 9},
            {R.id.VCArtistList, R.id.VCArtistList, 9}, {R.id.VCCommonEdit, R.id.VCCommonEdit, 9}, {R.id.main_down_layout_button2, R.id.main_down_layout_button2, 9},
            {R.id.VCCommonShareSend, R.id.VCCommonShareSend, 9}, {R.id.VCMyMusicLocalDownloaded, R.id.VCMyMusicLocalDownloaded, 9}, {R.id.VCMyMusicDownLoad, R.id.VCMyMusicDownLoad, 9},
            {R.id.vc_scan, R.id.vc_scan, 9}, {R.id.VCMyMusicScanFolder, R.id.VCMyMusicScanFolder, 9}, {R.id.action_myapp_song_edit, R.id.action_myapp_song_edit, 9},
            {R.id.vc_id_mymusic_cloud, R.id.vc_id_mymusic_cloud, 9}, {R.id.VCMyMusicCloudList, R.id.VCMyMusicCloudList, 9}, {R.id.vc_mymusic_nsongs, R.id.vc_mymusic_nsongs, 9},
            {R.id.VCMyMusicCloudEdit, R.id.VCMyMusicCloudEdit, 9}, {R.id.VCMyFavorite, R.id.VCMyFavorite, 9}, {R.id.VCMyMusicMyLoveEdit, R.id.VCMyMusicMyLoveEdit, 9},
            {R.id.viewRecentListen, R.id.viewRecentListen, 9}, {R.id.action_myapp_listened_recently_edit, R.id.action_myapp_listened_recently_edit, 9}, {R.id.VCRankMain, R.id.VCRankMain, 9},
            {R.id.VCRankSong, R.id.VCRankSong, 9}, {R.id.VCRadioMain, R.id.VCRadioMain, 9}, {R.id.VCSearchHome, R.id.VCSearchHome, 9},
            {R.id.VCSearchResult, R.id.VCSearchResult, 9}, {R.id.VCLogin, R.id.VCLogin, 9}, {R.id.VCOmRegister, R.id.VCOmRegister, 9},
            {R.id.id_right_panel_massage, R.id.id_right_panel_massage, 9}, {R.id.id_right_panel_useridentifier, R.id.id_right_panel_useridentifier, 9}, {R.id.VCUserChangeUsername, R.id.VCUserChangeUsername, 9},
            {R.id.VCUserShowAvatar, R.id.VCUserShowAvatar, 9}, {R.id.VCSettingMain, R.id.VCSettingMain, 9}, {R.id.VCSettingBindShare, R.id.VCSettingBindShare, 9},
            {R.id.VCSettingFeedback, R.id.VCSettingFeedback, 9}, {R.id.VCSettingSkin, R.id.VCSettingSkin, 9}, {R.id.VCMyMusicDownloadEdit, R.id.VCMyMusicDownloadEdit, 9},
            {R.id.VCUserInfoCity, R.id.VCUserInfoCity, 9}, {R.id.VCUserInfoCityArea, R.id.VCUserInfoCityArea, 9}, {R.id.VCPlayList, R.id.VCPlayList, 9},
            {R.id.VCMessage, R.id.VCMessage, 9},

            {R.id.VCRecMain, R.id.VCRecMain, 8}, {R.id.VCRecSingles, R.id.VCRecSingles, 8},
            {R.id.VCRecAlbum, R.id.VCRecAlbum, 8}, {R.id.VCRecGedan, R.id.VCRecGedan, 8}, {R.id.VCRecArtist, R.id.VCRecArtist, 8},
            {R.id.rec_gedan_detail_list_item, R.id.rec_gedan_detail_list_item, 8}, {R.id.recommend_singer_album_list_item, R.id.recommend_singer_album_list_item, 8}, {R.id.VCRecArtistDetail, R.id.VCRecArtistDetail, 8},
            {R.id.VCCommonEdit, R.id.VCCommonEdit, 8}, {R.id.VCCommonShareSend, R.id.VCCommonShareSend, 8}, {R.id.VCArtistMain, R.id.VCArtistMain, 8},
            {R.id.VCArtistList, R.id.VCArtistList, 8}, {R.id.VCMyMusicLocalDownloaded, R.id.VCMyMusicLocalDownloaded, 8}, {R.id.VCMyMusic, R.id.VCMyMusic, 8},
            {R.id.vc_scan, R.id.vc_scan, 8}, {R.id.VCMyMusicScanFolder, R.id.VCMyMusicScanFolder, 8}, {R.id.VCMyMusicDownLoad, R.id.VCMyMusicDownLoad, 8},
            {R.id.vc_mymusic_nsongs, R.id.vc_mymusic_nsongs, 8}, {R.id.vc_id_mymusic_cloud, R.id.vc_id_mymusic_cloud, 8}, {R.id.VCMyMusicCloudList, R.id.VCMyMusicCloudList, 8},
            {R.id.VCMyMusicCloudEdit, R.id.VCMyMusicCloudEdit, 8}, {R.id.VCMyFavorite, R.id.VCMyFavorite, 8}, {R.id.VCMyMusicMyLoveEdit, R.id.VCMyMusicMyLoveEdit, 8},
            {R.id.action_myapp_song_edit, R.id.action_myapp_song_edit, 8}, {R.id.viewRecentListen, R.id.viewRecentListen, 8}, {R.id.action_myapp_listened_recently_edit, R.id.action_myapp_listened_recently_edit, 8},
            {R.id.VCRankMain, R.id.VCRankMain, 8}, {R.id.VCRankSong, R.id.VCRankSong, 8}, {R.id.VCRadioMain, R.id.VCRadioMain, 8},
            {R.id.VCSearchHome, R.id.VCSearchHome, 8}, {R.id.VCSearchResult, R.id.VCSearchResult, 8}, {R.id.VCLogin, R.id.VCLogin, 8},
            {R.id.VCOmRegister, R.id.VCOmRegister, 8}, {R.id.id_right_panel_massage, R.id.id_right_panel_massage, 8}, {R.id.id_right_panel_useridentifier, R.id.id_right_panel_useridentifier, 8},
            {R.id.VCUserChangeUsername, R.id.VCUserChangeUsername, 8}, {R.id.VCUserShowAvatar, R.id.VCUserShowAvatar, 8}, {R.id.VCSettingMain, R.id.VCSettingMain, 8},
            {R.id.VCSettingBindShare, R.id.VCSettingBindShare, 8}, {R.id.VCSettingFeedback, R.id.VCSettingFeedback, 8}, {R.id.VCSettingSleeptimer, R.id.VCSettingSleeptimer, 8},
            {R.id.VCSettingSkin, R.id.VCSettingSkin, 8}, {R.id.VCMyMusicDownloadEdit, R.id.VCMyMusicDownloadEdit, 8}, {R.id.VCUserInfoCity, R.id.VCUserInfoCity, 8},
            {R.id.VCUserInfoCityArea, R.id.VCUserInfoCityArea, 8}, {R.id.VCPlayList, R.id.VCPlayList, 8}, {R.id.VCMessage, R.id.VCMessage, 8},
            {R.id.VCSettingAbout, R.id.VCSettingAbout, 8},

            {R.id.VCRecMain, R.id.VCRecMain, 13}, {R.id.VCRecSingles, R.id.VCRecSingles, 13},
            {R.id.VCRecAlbum, R.id.VCRecAlbum, 13}, {R.id.VCRecGedan, R.id.VCRecGedan, 13}, {R.id.VCRecArtist, R.id.VCRecArtist, 13},
            {R.id.rec_gedan_detail_list_item, R.id.rec_gedan_detail_list_item, 13}, {R.id.recommend_singer_album_list_item, R.id.recommend_singer_album_list_item, 13}, {R.id.VCRecArtistDetail, R.id.VCRecArtistDetail, 13},
            {R.id.VCCommonEdit, R.id.VCCommonEdit, 13}, {R.id.main_down_layout_button2, R.id.main_down_layout_button2, 13}, {R.id.VCCommonShareSend, R.id.VCCommonShareSend, 13},
            {R.id.VCArtistMain, R.id.VCArtistMain, 13}, {R.id.VCArtistList, R.id.VCArtistList, 13}, {R.id.VCMyMusicLocalDownloaded, R.id.VCMyMusicLocalDownloaded, 13},
            {R.id.vc_scan, R.id.vc_scan, 13}, {R.id.VCMyMusicScanFolder, R.id.VCMyMusicScanFolder, 13}, {R.id.VCMyMusicDownLoad, R.id.VCMyMusicDownLoad, 13},
            {R.id.action_myapp_song_edit, R.id.action_myapp_song_edit, 13}, {R.id.vc_mymusic_nsongs, R.id.vc_mymusic_nsongs, 13}, {R.id.vc_id_mymusic_cloud, R.id.vc_id_mymusic_cloud, 13},
            {R.id.VCMyMusicCloudList, R.id.VCMyMusicCloudList, 13}, {R.id.VCMyMusicCloudEdit, R.id.VCMyMusicCloudEdit, 13}, {R.id.VCMyFavorite, R.id.VCMyFavorite, 13},
            {R.id.VCMyMusicMyLoveEdit, R.id.VCMyMusicMyLoveEdit, 13}, {R.id.viewRecentListen, R.id.viewRecentListen, 13}, {R.id.action_myapp_listened_recently_edit, R.id.action_myapp_listened_recently_edit, 13},
            {R.id.VCRankMain, R.id.VCRankMain, 13}, {R.id.VCRankSong, R.id.VCRankSong, 13}, {R.id.VCRadioMain, R.id.VCRadioMain, 13},
            {R.id.VCSearchHome, R.id.VCSearchHome, 13}, {R.id.VCSearchResult, R.id.VCSearchResult, 13}, {R.id.VCLogin, R.id.VCLogin, 13},
            {R.id.VCOmRegister, R.id.VCOmRegister, 13}, {R.id.id_right_panel_massage, R.id.id_right_panel_massage, 13}, {R.id.id_right_panel_useridentifier, R.id.id_right_panel_useridentifier, 13},
            {R.id.VCUserChangeUsername, R.id.VCUserChangeUsername, 13}, {R.id.VCUserShowAvatar, R.id.VCUserShowAvatar, 13}, {R.id.VCSettingMain, R.id.VCSettingMain, 13},
            {R.id.VCSettingBindShare, R.id.VCSettingBindShare, 13}, {R.id.VCSettingFeedback, R.id.VCSettingFeedback, 13}, {R.id.VCSettingSkin, R.id.VCSettingSkin, 13},
            {R.id.VCSettingSleeptimer, R.id.VCSettingSleeptimer, 13}, {R.id.VCMyMusicDownloadEdit, R.id.VCMyMusicDownloadEdit, 13}, {R.id.VCUserInfoCity, R.id.VCUserInfoCity, 13},
            {R.id.VCUserInfoCityArea, R.id.VCUserInfoCityArea, 13}, {R.id.VCPlayList, R.id.VCPlayList, 13}, {R.id.VCMessage, R.id.VCMessage, 13},

            {R.id.VCRecMain, R.id.VCRecMain, 12}, {R.id.VCRecSingles, R.id.VCRecSingles, 12}, {R.id.VCRecAlbum, R.id.VCRecAlbum, 12},
            {R.id.VCRecGedan, R.id.VCRecGedan, 12}, {R.id.VCRecArtist, R.id.VCRecArtist, 12}, {R.id.rec_gedan_detail_list_item, R.id.rec_gedan_detail_list_item, 12},
            {R.id.recommend_singer_album_list_item, R.id.recommend_singer_album_list_item, 12}, {R.id.VCRecArtistDetail, R.id.VCRecArtistDetail, 12}, {R.id.VCCommonEdit, R.id.VCCommonEdit, 12},
            {R.id.VCCommonShareSend, R.id.VCCommonShareSend, 12}, {R.id.VCRankSong, R.id.VCRankSong, 12}, {R.id.VCArtistList, R.id.VCArtistList, 12},
            {R.id.VCMyMusicLocalDownloaded, R.id.VCMyMusicLocalDownloaded, 12}, {R.id.VCMyMusicScanFolder, R.id.VCMyMusicScanFolder, 12}, {R.id.VCMyMusicDownLoad, R.id.VCMyMusicDownLoad, 12},
            {R.id.VCSearchResult, R.id.VCSearchResult, 12}, {R.id.action_myapp_song_edit, R.id.action_myapp_song_edit, 12}, {R.id.vc_mymusic_nsongs, R.id.vc_mymusic_nsongs, 12},
            {R.id.vc_id_mymusic_cloud, R.id.vc_id_mymusic_cloud, 12}, {R.id.VCMyMusicCloudList, R.id.VCMyMusicCloudList, 12}, {R.id.VCMyMusicCloudEdit, R.id.VCMyMusicCloudEdit, 12},
            {R.id.VCMyFavorite, R.id.VCMyFavorite, 12}, {R.id.VCMyMusicMyLoveEdit, R.id.VCMyMusicMyLoveEdit, 12}, {R.id.viewRecentListen, R.id.viewRecentListen, 12},
            {R.id.action_myapp_listened_recently_edit, R.id.action_myapp_listened_recently_edit, 12}, {R.id.VCLogin, R.id.VCLogin, 12}, {R.id.VCOmRegister, R.id.VCOmRegister, 12},
            {R.id.id_right_panel_massage, R.id.id_right_panel_massage, 12}, {R.id.id_right_panel_useridentifier, R.id.id_right_panel_useridentifier, 12}, {R.id.VCUserChangeUsername, R.id.VCUserChangeUsername, 12},
            {R.id.VCUserShowAvatar, R.id.VCUserShowAvatar, 12}, {R.id.VCSettingMain, R.id.VCSettingMain, 12}, {R.id.VCSettingBindShare, R.id.VCSettingBindShare, 12},
            {R.id.VCSettingFeedback, R.id.VCSettingFeedback, 12}, {R.id.VCSettingSkin, R.id.VCSettingSkin, 12}, {R.id.VCMyMusicDownloadEdit, R.id.VCMyMusicDownloadEdit, 12},
            {R.id.VCUserInfoCity, R.id.VCUserInfoCity, 12}, {R.id.VCUserInfoCityArea, R.id.VCUserInfoCityArea, 12}, {R.id.VCPlayList, R.id.VCPlayList, 12},
            {R.id.VCMessage, R.id.VCMessage, 12},

            {R.id.VCArtistMain, R.id.VCArtistMain, 15}, {R.id.VCRecGedan, R.id.VCRecGedan, 15},
            {R.id.VCRecAlbum, R.id.VCRecAlbum, 15}, {R.id.VCRecArtist, R.id.VCRecArtist, 15}, {R.id.VCMyMusic, R.id.VCMyMusic, 14},
            {R.id.vc_scan, R.id.vc_scan, 14}, {R.id.VCMyMusicLocalDownloaded, R.id.VCMyMusicLocalDownloaded, 14}, {R.id.VCRecArtistDetail, R.id.VCRecArtistDetail, 15},
            {R.id.id_right_panel_massage, R.id.id_right_panel_massage, 14}, {R.id.id_right_panel_massage, R.id.id_right_panel_massage, 15}, {R.id.VCArtistList, R.id.VCArtistList, 14},
            {R.id.VCSearchHome, R.id.VCSearchHome, 14}, {R.id.VCSearchHome, R.id.VCSearchHome, 10}, {R.id.VCSearchHome, R.id.VCSearchHome, 15},
            {R.id.VCRecMain, R.id.VCRecMain, 14}, {R.id.VCRankMain, R.id.VCRankMain, 14}, {R.id.vc_id_mymusic_cloud, R.id.vc_id_mymusic_cloud, 14},

            {R.id.page_play_bar, 10003, -1},
            {R.id.page_play, 10003, -1},
            {R.id.VCPlayLyricView, 10003, -1},
            {R.id.VCPlayList, 10003, -1},
            {R.id.VCPlayPageList, 10003, -1},
            {R.id.vc_mymusic_nsongs_singles, 10003, -1},//本地歌曲列表
            {R.id.page_play_bar, 10004, -1},
            {R.id.page_play, 10004, -1},
            {R.id.VCPlayLyricView, 10004, -1},
            {R.id.page_play_bar, 10005, -1},
            {R.id.page_play, 10005, -1},
            {R.id.VCPlayLyricView, 10005, -1},
            {R.id.id_main_panel, 10006, -1},
            {R.id.VCSettingMain, 10006, -1},
            {R.id.id_right_panel_massage, 10006, -1},

            {R.id.page_play, R.id.page_play, 18},
            {R.id.page_play, R.id.page_play, 132},

            {R.id.page_play, 10007, -1},
            {R.id.page_play_bar, 10007, -1},

            {R.id.page_play, 10008, -1},
            {R.id.page_play_bar, 10008, -1},

            {R.id.VCRecSingles, 10015, -1},//推荐页 单曲列表

            {R.id.page_play, R.id.page_play, 119},
            {R.id.page_play, R.id.page_play, 128},
            {R.id.VCPlayLyricView, R.id.VCPlayLyricView, 125},
            {R.id.VCPlayLyricView, R.id.VCPlayLyricView, 126},
            {R.id.VCPlayLyricView, R.id.VCPlayLyricView, 129},

            {R.id.VCLogin, 10000, -1},//登录
            {R.id.VCLogin, 10001, -1},
            {R.id.VCLogin, 10002, -1},

            {R.id.VCSettingBindShare, 10009, -1},
            {R.id.VCSettingBindShare, 10010, -1},
            {R.id.VCSettingBindShare, 10011, -1},
            {R.id.main_down_layout_button2, 10012, -1},//分享
            {R.id.main_down_layout_button2, 10013, -1},
            {R.id.main_down_layout_button2, 10014, -1},
            {R.id.id_right_panel_massage, R.id.id_right_panel_massage, 120}
    };

    /**
     * An empty table: its length is zero, so a loop over it never runs and reading row 0 throws
     * ArrayIndexOutOfBoundsException. Unlike the other two tables it has no doc comment fixing a
     * row shape, so nothing here says what a row added to it must hold. Like them it is public,
     * static and not final, so it can be replaced while the program runs.
     */
    public static Object[][] placeholders = new Object[][]{};

}
