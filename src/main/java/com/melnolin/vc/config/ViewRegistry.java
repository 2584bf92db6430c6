package com.melnolin.vc.config;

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

            {2131230735, 100, 0, PSC.class, null, 2130903107},

            {2131230746, 0, 0, VCMyMusic.class, null, 2130903118},
            {2131230755, 0, 0, VCMyMusicNSong.class, null, 2130903128},
            {2131230759, 0, 0, VCMyMusicNSongSingles.class, null, 2130903130},//本地歌曲

            {2131230757, 0, 0, VCMyMusicNSongArtist.class, null, null},
            {2131230756, 0, 0, VCMyMusicNSongAlbum.class, null, null},
            {2131230758, 0, 0, VCMyMusicNSongDetail.class, null, 2130903129},
            {2131230762, 0, 0, VCMyMusicScan.class, null, 2130903132},
            {2131230763, 0, 0, VCMyMusicScanFolder.class, null, 2130903133},

            {2131230750, 0, 0, VCMyMusicDownLoad.class, null, 2130903122}, //我的下载
            {2131230751, 0, 0, VCMyMusicDownloadEdit.class, null, 2130903125},
            {2131230747, 0, 0, VCMyMusicCloud.class, null, 2130903119},//我的云
            {2131230749, 0, 0, VCMyMusicCloudList.class, null, 2130903121},

            {2131230760, 0, 0, VCMyMusicRecentListen.class, null, 2130903131}, //最近播放
            {2131230761, 0, 0, VCMyMusicRecentListenEdit.class, null, 2130903120},
            {2131230753, 0, 0, VCMyMusicMyLove.class, null, 2130903127}, //我的收藏
            {2131230752, 0, 0, VCMyMusicSongEdit.class, null, 2130903126}, //歌曲的编辑
            {2131230748, 0, 0, VCMyMusicCloudEdit.class, null, 2130903120},
            {2131230754, 0, 0, VCMyMusicMyLoveEdit.class, null, 2130903120}, //我的收藏编辑

            {2131230784, 0, 0, VCRecMain.class, null, 2130903149},
            {2131230783, 0, 0, VCRecSingles.class, null, 2130903148},
            {2131230781, 0, 0, VCRecGedan.class, null, 2130903146},
            {2131230782, 0, 0, VCRecGedanDetail.class, null, 2130903147},

            {2131230776, 0, 0, VCRecArtist.class, null, 2130903143},
            {2131230777, 0, 0, VCRecArtistDetail.class, null, 2130903144},
            {2131230778, 0, 0, VCRecArtistDetailIndex.class, null, null},
            {2131230780, 0, 0, VCRecArtistDetailAlbum.class, null, null},
            {2131230779, 0, 0, VCRecArtistDetailInfo.class, null, 2130903145},

            {2131230742, 0, 0, VCCommonEdit.class, null, 2130903112},
            {2131230743, 0, 0, VCCommonShare.class, null, 2130903113},
            {2131230744, 0, 0, VCCommonShareSend.class, null, 2130903114},

            {2131230774, 0, 0, VCRecGedan.class, null, 2130903146},
            {2131230775, 0, 0, VCRecGedanDetail.class, null, 2130903147},

            {2131230785, 0, 0, VCSearchHome.class, null, 2130903153},//搜索
            {2131230786, 0, 0, VCSearchResult.class, null, 2130903155},
            {2131230787, 0, 0, VCSearchSong.class, null, null},

            {2131230739, 0, 0, VCArtistMain.class, null, 2130903110},//歌手推荐
            {2131230737, 0, 0, VCArtistHOR.class, null, 2130903108},
            {2131230740, 0, 0, VCArtistHOR.class, null, 2130903108},
            {2131230741, 0, 0, VCArtistHOR.class, null, 2130903108},
            {2131230738, 0, 0, VCArtistList.class, null, 2130903109},

            {2131230772, 0, 0, VCRankMain.class, null, 2130903141},//排行榜
            {2131230773, 0, 0, VCRankSong.class, null, 2130903142},

            {2131230791, 0, 0, VCSettingMain.class, null, 2130903159},//设置
            {2131230794, 0, 0, VCSettingTimbre.class, null, 2130903162},
            {2131230793, 0, 0, VCSettingSleeptimer.class, null, 2130903161},
            {2131230789, 0, 0, VCSettingBindShare.class, null, 2130903157},
            {2131230790, 0, 0, VCSettingFeedback.class, null, 2130903158},
            {2131230792, 0, 0, VCSettingSkin.class, null, 2130903160},
            {2131230788, 0, 0, VCSettingAbout.class, null, 2130903156},

            {2131230771, 0, 0, VCRadioMain.class, null, 2130903140},
            {2131230764, 0, 0, VCOmLogin.class, null, 2130903134},
            {2131230765, 0, 0, VCOmRegister.class, null, 2130903135},
            {2131230745, 0, 0, VCMessage.class, null, 2130903116},
            {2131230766, 0, 0, VCPlayBar.class, null, 2130903136},
            {2131230770, 0, 0, VCPlayLyricView.class, null, 2130903138},
            {2131230769, 0, 0, VCPlayList.class, null, 2130903137},
            {2131230768, 0, 0, VCPlayPage.class, null, 2130903139},
            {2131230767, 0, 0, VCPlayList.class, null, 2130903137},

            {2131230795, 0, 0, VCUserInfo.class, null, 2130903163},
            {2131230799, 0, 0, VCUserChangeAvatar.class, null, 2130903164},
            {2131230796, 0, 0, VCUserChangeUsername.class, null,
                    2130903165},
            {2131230800, 0, 0, VCUserShowAvatar.class, null, 2130903167},
            {2131230797, 0, 0, VCUserInfoCity.class, null, 2130903166},
            {2131230798, 0, 0, VCUserInfoCityArea.class, null, 2130903166}//区域选择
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
            {2131230735, 2131230735, 0}, {2131230735, 2131230735, 1}, {2131230735, 2131230735, 2},
            {2131230735, 2131230735, 3}, {2131230735, 2131230735, 7}, {2131230735, 2131230735, 16},
            {2131230735, 2131230735, 17}, {2131230735, 2131230735, 18}, {2131230735, 2131230735, 20},

            {2131230784, 2131230784, 9}, {2131230783, 2131230783, 9}, {2131230774, 2131230774, 9},
            {2131230781, 2131230781, 9}, {2131230776, 2131230776, 9}, {2131230782, 2131230782, 9},
            {2131230775, 2131230775, 9}, {2131230777, 2131230777, 9}, {2131230739, 2131230739, 9},
            {2131230738, 2131230738, 9}, {2131230742, 2131230742, 9}, {2131230743, 2131230743, 9},
            {2131230744, 2131230744, 9}, {2131230755, 2131230755, 9}, {2131230750, 2131230750, 9},
            {2131230762, 2131230762, 9}, {2131230763, 2131230763, 9}, {2131230752, 2131230752, 9},
            {2131230747, 2131230747, 9}, {2131230749, 2131230749, 9}, {2131230758, 2131230758, 9},
            {2131230748, 2131230748, 9}, {2131230753, 2131230753, 9}, {2131230754, 2131230754, 9},
            {2131230760, 2131230760, 9}, {2131230761, 2131230761, 9}, {2131230772, 2131230772, 9},
            {2131230773, 2131230773, 9}, {2131230771, 2131230771, 9}, {2131230785, 2131230785, 9},
            {2131230786, 2131230786, 9}, {2131230764, 2131230764, 9}, {2131230765, 2131230765, 9},
            {2131230795, 2131230795, 9}, {2131230799, 2131230799, 9}, {2131230796, 2131230796, 9},
            {2131230800, 2131230800, 9}, {2131230791, 2131230791, 9}, {2131230789, 2131230789, 9},
            {2131230790, 2131230790, 9}, {2131230792, 2131230792, 9}, {2131230751, 2131230751, 9},
            {2131230797, 2131230797, 9}, {2131230798, 2131230798, 9}, {2131230767, 2131230767, 9},
            {2131230745, 2131230745, 9},

            {2131230784, 2131230784, 8}, {2131230783, 2131230783, 8},
            {2131230774, 2131230774, 8}, {2131230781, 2131230781, 8}, {2131230776, 2131230776, 8},
            {2131230782, 2131230782, 8}, {2131230775, 2131230775, 8}, {2131230777, 2131230777, 8},
            {2131230742, 2131230742, 8}, {2131230744, 2131230744, 8}, {2131230739, 2131230739, 8},
            {2131230738, 2131230738, 8}, {2131230755, 2131230755, 8}, {2131230746, 2131230746, 8},
            {2131230762, 2131230762, 8}, {2131230763, 2131230763, 8}, {2131230750, 2131230750, 8},
            {2131230758, 2131230758, 8}, {2131230747, 2131230747, 8}, {2131230749, 2131230749, 8},
            {2131230748, 2131230748, 8}, {2131230753, 2131230753, 8}, {2131230754, 2131230754, 8},
            {2131230752, 2131230752, 8}, {2131230760, 2131230760, 8}, {2131230761, 2131230761, 8},
            {2131230772, 2131230772, 8}, {2131230773, 2131230773, 8}, {2131230771, 2131230771, 8},
            {2131230785, 2131230785, 8}, {2131230786, 2131230786, 8}, {2131230764, 2131230764, 8},
            {2131230765, 2131230765, 8}, {2131230795, 2131230795, 8}, {2131230799, 2131230799, 8},
            {2131230796, 2131230796, 8}, {2131230800, 2131230800, 8}, {2131230791, 2131230791, 8},
            {2131230789, 2131230789, 8}, {2131230790, 2131230790, 8}, {2131230793, 2131230793, 8},
            {2131230792, 2131230792, 8}, {2131230751, 2131230751, 8}, {2131230797, 2131230797, 8},
            {2131230798, 2131230798, 8}, {2131230767, 2131230767, 8}, {2131230745, 2131230745, 8},
            {2131230788, 2131230788, 8},

            {2131230784, 2131230784, 13}, {2131230783, 2131230783, 13},
            {2131230774, 2131230774, 13}, {2131230781, 2131230781, 13}, {2131230776, 2131230776, 13},
            {2131230782, 2131230782, 13}, {2131230775, 2131230775, 13}, {2131230777, 2131230777, 13},
            {2131230742, 2131230742, 13}, {2131230743, 2131230743, 13}, {2131230744, 2131230744, 13},
            {2131230739, 2131230739, 13}, {2131230738, 2131230738, 13}, {2131230755, 2131230755, 13},
            {2131230762, 2131230762, 13}, {2131230763, 2131230763, 13}, {2131230750, 2131230750, 13},
            {2131230752, 2131230752, 13}, {2131230758, 2131230758, 13}, {2131230747, 2131230747, 13},
            {2131230749, 2131230749, 13}, {2131230748, 2131230748, 13}, {2131230753, 2131230753, 13},
            {2131230754, 2131230754, 13}, {2131230760, 2131230760, 13}, {2131230761, 2131230761, 13},
            {2131230772, 2131230772, 13}, {2131230773, 2131230773, 13}, {2131230771, 2131230771, 13},
            {2131230785, 2131230785, 13}, {2131230786, 2131230786, 13}, {2131230764, 2131230764, 13},
            {2131230765, 2131230765, 13}, {2131230795, 2131230795, 13}, {2131230799, 2131230799, 13},
            {2131230796, 2131230796, 13}, {2131230800, 2131230800, 13}, {2131230791, 2131230791, 13},
            {2131230789, 2131230789, 13}, {2131230790, 2131230790, 13}, {2131230792, 2131230792, 13},
            {2131230793, 2131230793, 13}, {2131230751, 2131230751, 13}, {2131230797, 2131230797, 13},
            {2131230798, 2131230798, 13}, {2131230767, 2131230767, 13}, {2131230745, 2131230745, 13},

            {2131230784, 2131230784, 12}, {2131230783, 2131230783, 12}, {2131230774, 2131230774, 12},
            {2131230781, 2131230781, 12}, {2131230776, 2131230776, 12}, {2131230782, 2131230782, 12},
            {2131230775, 2131230775, 12}, {2131230777, 2131230777, 12}, {2131230742, 2131230742, 12},
            {2131230744, 2131230744, 12}, {2131230773, 2131230773, 12}, {2131230738, 2131230738, 12},
            {2131230755, 2131230755, 12}, {2131230763, 2131230763, 12}, {2131230750, 2131230750, 12},
            {2131230786, 2131230786, 12}, {2131230752, 2131230752, 12}, {2131230758, 2131230758, 12},
            {2131230747, 2131230747, 12}, {2131230749, 2131230749, 12}, {2131230748, 2131230748, 12},
            {2131230753, 2131230753, 12}, {2131230754, 2131230754, 12}, {2131230760, 2131230760, 12},
            {2131230761, 2131230761, 12}, {2131230764, 2131230764, 12}, {2131230765, 2131230765, 12},
            {2131230795, 2131230795, 12}, {2131230799, 2131230799, 12}, {2131230796, 2131230796, 12},
            {2131230800, 2131230800, 12}, {2131230791, 2131230791, 12}, {2131230789, 2131230789, 12},
            {2131230790, 2131230790, 12}, {2131230792, 2131230792, 12}, {2131230751, 2131230751, 12},
            {2131230797, 2131230797, 12}, {2131230798, 2131230798, 12}, {2131230767, 2131230767, 12},
            {2131230745, 2131230745, 12},

            {2131230739, 2131230739, 15}, {2131230781, 2131230781, 15},
            {2131230774, 2131230774, 15}, {2131230776, 2131230776, 15}, {2131230746, 2131230746, 14},
            {2131230762, 2131230762, 14}, {2131230755, 2131230755, 14}, {2131230777, 2131230777, 15},
            {2131230795, 2131230795, 14}, {2131230795, 2131230795, 15}, {2131230738, 2131230738, 14},
            {2131230785, 2131230785, 14}, {2131230785, 2131230785, 10}, {2131230785, 2131230785, 15},
            {2131230784, 2131230784, 14}, {2131230772, 2131230772, 14}, {2131230747, 2131230747, 14},

            {2131230766, 10003, -1},
            {2131230768, 10003, -1},
            {2131230770, 10003, -1},
            {2131230767, 10003, -1},
            {2131230769, 10003, -1},
            {2131230759, 10003, -1},//本地歌曲列表
            {2131230766, 10004, -1},
            {2131230768, 10004, -1},
            {2131230770, 10004, -1},
            {2131230766, 10005, -1},
            {2131230768, 10005, -1},
            {2131230770, 10005, -1},
            {2131230735, 10006, -1},
            {2131230791, 10006, -1},
            {2131230795, 10006, -1},

            {2131230768, 2131230768, 18},
            {2131230768, 2131230768, 132},

            {2131230768, 10007, -1},
            {2131230766, 10007, -1},

            {2131230768, 10008, -1},
            {2131230766, 10008, -1},

            {2131230783, 10015, -1},//推荐页 单曲列表

            {2131230768, 2131230768, 119},
            {2131230768, 2131230768, 128},
            {2131230770, 2131230770, 125},
            {2131230770, 2131230770, 126},
            {2131230770, 2131230770, 129},

            {2131230764, 10000, -1},//登录
            {2131230764, 10001, -1},
            {2131230764, 10002, -1},

            {2131230789, 10009, -1},
            {2131230789, 10010, -1},
            {2131230789, 10011, -1},
            {2131230743, 10012, -1},//分享
            {2131230743, 10013, -1},
            {2131230743, 10014, -1},
            {2131230795, 2131230795, 120}
    };

    /**
     * Same Object[][] shape as the other two tables, but it has no rows. Its length is 0, so a
     * loop over it runs no iterations, and any direct index such as placeholders[0] throws
     * ArrayIndexOutOfBoundsException. Like screens and bindings, it is a public static array that
     * is not final, so any code can replace the field or change its contents at run time.
     */
    public static Object[][] placeholders = new Object[][]{};

}
