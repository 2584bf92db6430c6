/*
 * Holds the single parsed app configuration and turns media ids into image URLs from its prefixes,
 * directory divisors, size tokens and suffixes. init must run, or setConfig be called, before any
 * URL method, since each one reads mConfig without a null check. The album, artist, radio and rank
 * methods reject an out-of-range size or an empty id with a RuntimeException. Where a directory is
 * derived from an id, the id is parsed as a number.
 */
package com.melnolin.library.melnolin.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melnolin.R;
import com.melnolin.library.melnolin.io.GsonUtil;

import java.io.IOException;

/**
 * @description 管理AppConfig文件，
 **/
public class MelnolinAppConfigUtil {

    private static final String TAG = "MelnolinAppConfigUtil";

    /**
     * Null until the first successful init or setConfig. setConfig replaces it as a whole.
     */
    private MelnoLinAppConfig mConfig;

    private static MelnolinAppConfigUtil INSTANCE = null;

    private MelnolinAppConfigUtil() {
    }

    /**
     * Creates the one instance on first use. The second null check inside the lock stops two
     * racing threads from both constructing it.
     */
    public static MelnolinAppConfigUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (MelnolinAppConfigUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MelnolinAppConfigUtil();
                }
            }
        }
        return INSTANCE;
    }

/**
* @param albumId 专辑ID
* @param size 取值为0，1，2，3，4，图片大小
* @return 执行的图片路径
*/
    public String getAlbumImgUrl(String albumId, int imageType,int size) {
        String url = "";
        if (size > 4 || size < 0) {
            throw new RuntimeException("imgSize must be 小于5 然后又要大于0");
        }
        if (TextUtils.isEmpty(albumId)) {
            throw new RuntimeException("有点诚意，把专辑ID传进来");
        }
        // Two directory levels come from the id: r = id % albumImgMod1, then r / albumImgMod2 and
        // r % albumImgMod2. With mod1 1000, mod2 100 and id 123456, r is 456, so the path is
        // prefix + "4/56/123456" + size + suffix. The division is already integral, so Math.floor
        // leaves it unchanged. Both image types take the size token from the small image array.
        url = String.format("%s%s/%s/%s%s%s",
                            imageType == 0 ? mConfig.albumSimgBegin : mConfig.albumCimageBegin,
                            (int) Math.floor((Long.parseLong(albumId) % Integer.parseInt(mConfig.albumImgMod1)) /
                                                     Integer.parseInt(mConfig.albumImgMod2)),
                            Long.parseLong(albumId) % Integer.parseInt(mConfig.albumImgMod1) % Integer.parseInt(mConfig.albumImgMod2),
                            albumId,mConfig.albumSimgSize[size % 6],
                            imageType == 0 ? mConfig.albumSimgSuffix : mConfig.albumCimageSuffix);
        return url;
    }

    /**
     * @param artistId
     * @param imgSize  0~4
     * @return
     */
    public String getArtistImgUrl(String artistId,int imageType, int imgSize) {
        if (imgSize < 0 || imgSize > 5) {
            throw new RuntimeException("只有0-4的size可以填写");
        }
        if (TextUtils.isEmpty(artistId)) {
            throw new RuntimeException("不能传空的艺人Id，检查一下数据源");
        }
        String start = imageType == 0 ? mConfig.artistSimageBegin : mConfig.artistCimageBegin;
        String end = "";
        if (imageType == 0) {
            end = mConfig.artistSimages[imgSize % 6] + mConfig.artistSimageSuffix;
        } else {
            // Circular images have two sizes, so an even imgSize selects the first and an odd one
            // the second.
            end = mConfig.artistCimageSizes[imgSize % 2] + mConfig.artistCimageSuffix;
        }

        // The path is prefix + (id % artistImageMod) + "/" + id + size + suffix. Id 98765 with mod
        // 100 gives prefix + "65/98765" + size + suffix. A non-numeric id throws
        // NumberFormatException.
        String url = String.format("%s%s/%s%s", start, String.valueOf(Long.parseLong(artistId) % mConfig.artistImageMod), artistId, end);
        return url;
    }


    /**
     * 获取自定义歌单，专辑图片的链接
     * @param  cusId
     * @param imgSize 0是小图，1是大图
     * @return
     */
    public String getCusAblumImgUrl(String cusId, int imgSize) {
        String start = mConfig.songlistSimageBegin;
        if (imgSize > 4 || imgSize < 0) {
            throw new RuntimeException("imgSize must be 小于5 然后又要大于0");
        }
        String end = "";
        // cusId is not checked for emptiness, so an empty or non-numeric id throws
        // NumberFormatException from parseInt. The directory is cusId modulo songlistImageMod, and
        // imgSize 0 picks the small size while 1 to 4 pick the big one.
        end = String.format("%s%s/%s%s%s", start, Integer.parseInt(cusId) % Integer.parseInt(mConfig.songlistImageMod), cusId, imgSize == 0 ? mConfig
                .cusAlbumImgSmallSize : mConfig.cusAlbumImgBigSize, mConfig.songlistSimageSuffix);
        return end;
    }

    /**
     * 获取 radio 的图片链接
     *
     * @param radioId
     * @param imgSize
     * @return
     */
    public String getRadioimgUrl(String radioId, int imageType, int imgSize) {
        if (imgSize < 0 || imgSize > 7) {
            throw new RuntimeException("size只有 0 - 7");
        }
        if (TextUtils.isEmpty(radioId)) {
            throw new RuntimeException("电台Id不要传空进来");
        }
        String start = imageType == 0? mConfig.radioSimageBegin:mConfig.radioCimageBegin;
        String end = "";
        // For a non-zero imageType the circular size1 token is used, and imgSize only has to pass
        // the range check.
        String size = imageType == 0 ? mConfig.radioSimageSize[imgSize % 8] : mConfig.radioCimageSize1;
        String suffix = imageType == 0 ? mConfig.radioSimageSuffix : mConfig.radioCimageSuffix;
        // Radio URLs have no directory level: prefix, id, size token and suffix are joined
        // directly.
        end = String.format("%s%s%s%s",start,radioId,size,suffix);
        return end;
    }

    /**
     * 获取排行榜的图片链接
     * @param rankId
     * @return
     */
    public String getRankImgUrl(String rankId) {
        String url = "";
        if (TextUtils.isEmpty(rankId)) {
            throw new RuntimeException("排行榜的id不能为空");
        }
        // Ranks have a single size token, so the method takes no size parameter.
        url = String.format("%s%s%s%s",mConfig.rankSimageBegin,rankId,mConfig.rankSimageSize1,mConfig.rankSimageSuffix);
        return url;
    }



    public void init(Context context) {
        try {
            String appConfigJson = LocalJsonReader.loadResourceJson(context, R.raw.config_oot);
            MelnoLinAppConfig config = GsonUtil.getInstance().getGson().fromJson(appConfigJson,
                    MelnoLinAppConfig.class);
            // A null result, which Gson gives for empty input, leaves the previous config in
            // place. initArray runs before setConfig so the size arrays are ready when the config
            // becomes visible.
            if (config != null) {
                config.initArray();
                setConfig(config);
            }
        } catch (IOException e) {
            // On a read failure only a log line is written and mConfig is unchanged.
            Log.e(TAG, "local-app-config read error");
        }
    }

    public void setConfig(MelnoLinAppConfig config) {
        mConfig = config;
    }
}
