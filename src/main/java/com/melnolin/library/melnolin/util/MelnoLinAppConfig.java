/*
 * Holds the app configuration that Gson parses from a bundled JSON resource. For each media type
 * (album, radio, artist, rank and song list) it keeps the URL prefix, size tokens and suffix used
 * to build image links, and the divisors that spread ids across directories. It also keeps an API
 * URL prefix. Gson fills the numbered size fields through their SerializedName keys. initArray
 * then copies them into arrays so MelnolinAppConfigUtil can pick a size by integer index.
 * initArray must run after parsing and before any array is read, which MelnolinAppConfigUtil.init
 * does.
 */
package com.melnolin.library.melnolin.util;

import com.google.gson.annotations.SerializedName;

public class MelnoLinAppConfig {

    /**
     * Every value except artistImageMod arrives as a string. Numeric ones such as albumImgMod1 are
     * parsed with Integer.parseInt each time they are used, so a non-numeric value fails when a
     * URL is built, not when the config loads.
     */
    @SerializedName("audio_c")
    public String audioCode;
    @SerializedName("audio_type")
    public String audioType;
    @SerializedName("audio_effects_high")
    public String audioRateHigh;
    @SerializedName("audio_effects_middle")
    public String audioRateMiddle;
    @SerializedName("audio_effects_low")
    public String audioRateLow;

    /**
     * albumImgMod1 and albumImgMod2 split an album id into two directory levels, as traced in
     * getAlbumImgUrl.
     */
    @SerializedName("album_image_mod1")
    public String albumImgMod1;
    @SerializedName("album_image_mod2")
    public String albumImgMod2;


    @SerializedName("album_simage_begin")
    public String albumSimgBegin;
    @SerializedName("album_simage_suffix")
    public String albumSimgSuffix;

    @SerializedName("album_simage_size1")
    public String albumSimgSize1;
    @SerializedName("album_simage_size2")
    public String albumSimgSize2;
    @SerializedName("album_simage_size3")
    public String albumSimgSize3;
    @SerializedName("album_simage_size4")
    public String albumSimgSize4;
    @SerializedName("album_simage_size5")
    public String albumSimgSize5;
    /**
     * Has no SerializedName. initArray overwrites it with the five album sizes in order, so index
     * 0 holds albumSimgSize1.
     */
    public String[] albumSimgSize;


    @SerializedName("album_cimage_begin")
    public String albumCimageBegin;
    @SerializedName("album_cimage_suffix")
    public String albumCimageSuffix;


    @SerializedName("radio_simage_begin")
    public String radioSimageBegin;
    @SerializedName("radio_simage_suffix")
    public String radioSimageSuffix;
    @SerializedName("radio_simage_size1")
    public String radioSimageSize1;
    @SerializedName("radio_simage_size2")
    public String radioSimageSize2;
    @SerializedName("radio_simage_size3")
    public String radioSimageSize3;
    @SerializedName("radio_simage_size4")
    public String radioSimageSize4;
    @SerializedName("radio_simage_size5")
    public String radioSimageSize5;
    @SerializedName("radio_simage_size6")
    public String radioSimageSize6;
    @SerializedName("radio_simage_size7")
    public String radioSimageSize7;
    @SerializedName("radio_simage_size8")
    public String radioSimageSize8;

    /**
     * Has eight entries after initArray, indexes 0 to 7, which is the range getRadioimgUrl
     * accepts.
     */
    public String[] radioSimageSize;

    @SerializedName("radio_cimage_begin")
    public String radioCimageBegin;
    @SerializedName("radio_cimage_size1")
    public String radioCimageSize1;
    @SerializedName("radio_cimage_suffix")
    public String radioCimageSuffix;


    /**
     * Parsed as an int, unlike the other divisors. It is the modulus for the artist directory, and
     * a value of zero makes the long remainder in getArtistImgUrl throw ArithmeticException.
     */
    @SerializedName("artist_image_mod")
    public int artistImageMod;

    @SerializedName("artist_simage_begin")
    public String artistSimageBegin;
    @SerializedName("artist_simage_suffix")
    public String artistSimageSuffix;

    @SerializedName("artist_simage_size1")
    public String artistSimageSize1;
    @SerializedName("artist_simage_size2")
    public String artistSimageSize2;
    @SerializedName("artist_simage_size3")
    public String artistSimageSize3;
    @SerializedName("artist_simage_size4")
    public String artistSimageSize4;
    @SerializedName("artist_simage_size5")
    public String artistSimageSize5;

    /**
     * Five small artist image sizes, indexes 0 to 4.
     */
    public String[] artistSimages;

    @SerializedName("artist_cimage_begin")
    public String artistCimageBegin;
    @SerializedName("artist_cimage_suffix")
    public String artistCimageSuffix;

    @SerializedName("artist_cimage_size1")
    public String artistCimageSize1;
    @SerializedName("artist_cimage_size2")
    public String artistCimageSize2;
    /**
     * Two circular artist image sizes. getArtistImgUrl picks one by imgSize modulo 2.
     */
    public String[] artistCimageSizes;


    @SerializedName("rank_simage_begin")
    public String rankSimageBegin;
    @SerializedName("rank_simage_suffix")
    public String rankSimageSuffix;
    @SerializedName("rank_simage_size1")
    public String rankSimageSize1;



    @SerializedName("songlist_image_mod")
    public String songlistImageMod;

    /**
     * getCusAblumImgUrl uses this value for imgSize 0 and cusAlbumImgBigSize for any other
     * accepted imgSize.
     */
    @SerializedName("songlist_simage_size1")
    public String cusAlbumImgSmallSize;
    @SerializedName("songlist_simage_size2")
    public String cusAlbumImgBigSize;
    @SerializedName("songlist_simage_begin")
    public String songlistSimageBegin;
    @SerializedName("songlist_simage_suffix")
    public String songlistSimageSuffix;


    @SerializedName("api_url_prefix")
    public String apiUrl;

    /**
     * Builds each array from the current size strings, keeping their order. The arrays hold the
     * string references as they are at call time, so a later change to a sizeN field is not seen
     * until initArray runs again. A null size becomes a null entry, which String.format renders as
     * "null".
     */
    public void initArray(){
        albumSimgSize = new String[]{albumSimgSize1,albumSimgSize2,albumSimgSize3,albumSimgSize4,albumSimgSize5};
        radioSimageSize = new String[]{radioSimageSize1,radioSimageSize2,radioSimageSize3,radioSimageSize4,radioSimageSize5,radioSimageSize6,radioSimageSize7,radioSimageSize8};
        artistSimages = new String[]{artistSimageSize1,artistSimageSize2,artistSimageSize3,artistSimageSize4,artistSimageSize5};
        artistCimageSizes = new String[]{artistCimageSize1,artistCimageSize2};
    }
}
