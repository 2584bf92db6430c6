package com.melnolin.library.melnolin.util;

import com.google.gson.a.b;

/**
 * Gson model of the bundled app config. The annotation on each field names its JSON key, so
 * renaming a field does not change the key it reads.
 */
public class MelnoLinAppConfig {

    @b(a = "audio_c")
    public String audioCode;
    @b(a = "audio_type")
    public String audioType;
    @b(a = "audio_effects_high")
    public String audioRateHigh;
    @b(a = "audio_effects_middle")
    public String audioRateMiddle;
    @b(a = "audio_effects_low")
    public String audioRateLow;

    @b(a = "album_image_mod1")
    public String albumImgMod1;
    @b(a = "album_image_mod2")
    public String albumImgMod2;


    @b(a = "album_simage_begin")
    public String albumSimgBegin;
    @b(a = "album_simage_suffix")
    public String albumSimgSuffix;

    @b(a = "album_simage_size1")
    public String albumSimgSize1;
    @b(a = "album_simage_size2")
    public String albumSimgSize2;
    @b(a = "album_simage_size3")
    public String albumSimgSize3;
    @b(a = "album_simage_size4")
    public String albumSimgSize4;
    @b(a = "album_simage_size5")
    public String albumSimgSize5;
    /**
     * Not read from JSON. initArray fills it from the five size fields, so it stays null until
     * initArray runs.
     */
    public String[] albumSimgSize;


    @b(a = "album_cimage_begin")
    public String albumCimageBegin;
    @b(a = "album_cimage_suffix")
    public String albumCimageSuffix;


    @b(a = "radio_simage_begin")
    public String radioSimageBegin;
    @b(a = "radio_simage_suffix")
    public String radioSimageSuffix;
    @b(a = "radio_simage_size1")
    public String radioSimageSize1;
    @b(a = "radio_simage_size2")
    public String radioSimageSize2;
    @b(a = "radio_simage_size3")
    public String radioSimageSize3;
    @b(a = "radio_simage_size4")
    public String radioSimageSize4;
    @b(a = "radio_simage_size5")
    public String radioSimageSize5;
    @b(a = "radio_simage_size6")
    public String radioSimageSize6;
    @b(a = "radio_simage_size7")
    public String radioSimageSize7;
    @b(a = "radio_simage_size8")
    public String radioSimageSize8;

    public String[] radioSimageSize;

    @b(a = "radio_cimage_begin")
    public String radioCimageBegin;
    @b(a = "radio_cimage_size1")
    public String radioCimageSize1;
    @b(a = "radio_cimage_suffix")
    public String radioCimageSuffix;


    /**
     * Unlike the other modulus fields, this one is an int, so getArtistImgUrl uses it without
     * parsing.
     */
    @b(a = "artist_image_mod")
    public int artistImageMod;

    @b(a = "artist_simage_begin")
    public String artistSimageBegin;
    @b(a = "artist_simage_suffix")
    public String artistSimageSuffix;

    @b(a = "artist_simage_size1")
    public String artistSimageSize1;
    @b(a = "artist_simage_size2")
    public String artistSimageSize2;
    @b(a = "artist_simage_size3")
    public String artistSimageSize3;
    @b(a = "artist_simage_size4")
    public String artistSimageSize4;
    @b(a = "artist_simage_size5")
    public String artistSimageSize5;

    public String[] artistSimages;

    @b(a = "artist_cimage_begin")
    public String artistCimageBegin;
    @b(a = "artist_cimage_suffix")
    public String artistCimageSuffix;

    @b(a = "artist_cimage_size1")
    public String artistCimageSize1;
    @b(a = "artist_cimage_size2")
    public String artistCimageSize2;
    public String[] artistCimageSizes;


    @b(a = "rank_simage_begin")
    public String rankSimageBegin;
    @b(a = "rank_simage_suffix")
    public String rankSimageSuffix;
    @b(a = "rank_simage_size1")
    public String rankSimageSize1;



    @b(a = "songlist_image_mod")
    public String songlistImageMod;

    /**
     * getCusAblumImgUrl uses the first of these two sizes for imgSize 0 and the second for any
     * other value.
     */
    @b(a = "songlist_simage_size1")
    public String cusAlbumImgSmallSize;
    @b(a = "songlist_simage_size2")
    public String cusAlbumImgBigSize;
    @b(a = "songlist_simage_begin")
    public String songlistSimageBegin;
    @b(a = "songlist_simage_suffix")
    public String songlistSimageSuffix;


    @b(a = "api_url_prefix")
    public String apiUrl;

    /**
     * Must run after parsing. Each array takes the values the size fields hold at this moment, so
     * later changes to those fields do not reach it. Index i holds size i+1, e.g. albumSimgSize[0]
     * is albumSimgSize1.
     */
    public void initArray(){
        albumSimgSize = new String[]{albumSimgSize1,albumSimgSize2,albumSimgSize3,albumSimgSize4,albumSimgSize5};
        radioSimageSize = new String[]{radioSimageSize1,radioSimageSize2,radioSimageSize3,radioSimageSize4,radioSimageSize5,radioSimageSize6,radioSimageSize7,radioSimageSize8};
        artistSimages = new String[]{artistSimageSize1,artistSimageSize2,artistSimageSize3,artistSimageSize4,artistSimageSize5};
        artistCimageSizes = new String[]{artistCimageSize1,artistCimageSize2};
    }
}
