package com.melnolin.library.melnolin.io;

/**
 * Keys and codes for the MelnoLin API. Several numeric strings here are JSON keys that handlers read
 * arrays or values from.
 */
public class MelnoLinApiMap {

    public final static String COUNT = "count";

    // success code
    public final static String API_SUCCESS = "API0000";

    /* 设备激活接口 */
    public final static String INFOMAP = "190";

    /*最近一个月排行榜获取 */
    public final static String INFOLOCALSTYLE = "115";

    /* weibo login*/
    public final static String INFOUSER = "112";

    /* search */
    public final static String INFOSELECT = "120";

    /* recommend */
    public final static String INFOREC = "105";

    /* top100 rank */
    public final static String INFORANK = "106";

    /* 电台信息 */
    public final static String INFORADIO = "107";

    public final static String INFOLYRIC = "111";

    /* 播客信息 */
    public final static String INFOPODSONG = "109";

    /* 阅读历史信息 */
    public final static String INFOHISTORY = "110";

    /* 收藏夹信息 */
    public final static String INFOFOLDER = "108";

    /* algorithm recommend */
    public final static String INFOSPREC = "114";

    /* 第几次访问*/
    public final static String INFOGLOBAL = "113";

    public final static String INFOIPLOOKUP = "iplookup";

    /*相似歌曲*/
    public final static String RELSPRECSONG = "309";

    /* song */
    public final static String INFOSONG = "101";

    /* artist */
    public final static String INFOARTIST = "102";

    /* album info 116, 103 */
    public final static String INFODLLIST = "116";

    /**
     * AlbumsHandler reads the album array from this key.
     */
    public final static String INFOALBUM = "103";

    public final static String SONG = "song";

    /* cuzhi album */
    public final static String INFOGEDAN = "104";
    /*点赞返回码*/
    public final static String INFORETRUENMSG = "message";

    /* hot word info */
    public final static String INFOHOT = "117";

    /* rel song and radio */
    public final static String RELALBUMSONG = "303";
    public final static String RELARTISTSONG = "302";
    public final static String RELGEDANSONG = "304";
    public final static String RELRANKSONG = "306";
    public final static String RELRADIOSONG = "307";

    public final static String RELFOLDERUSER = "382";
    public final static String RELFOLDERSONG = "308";

    /* 典型应用， 和 local song 比较 */
    public final static String RELLOCALRANK = "3151";

    /* 下载过的歌曲 */
    public final static String RELDLSONG = "381";

    /* artist album */
    public final static String RELARTISTALBUM = "312";

    /* recommend song album radio */
    public final static String RELRECSONG = "351";
    public final static String RELRECARTIST = "352";
    public final static String RELRECALBUM = "353";
    public final static String RELRECRADIO = "354";
    public final static String RELRECGEDAN = "355";

    /* 电台类型 */
    public final static String RELTYPERADIO = "322";

    // API Information Token, using in all api
    public static final String RET = "ret";
    public final static String RET_CODE = "retcode";
    /**
     * Same string as RET, so both constants name the same JSON object.
     */
    public static final String RESPONSE_DATA = "ret";


}
