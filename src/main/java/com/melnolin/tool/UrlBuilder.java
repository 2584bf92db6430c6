/*
 * Assembles request and image addresses for the music service. API and URL-request paths start
 * from the api_url_prefix preference and pick a 1001 or 1002 path segment by method and type.
 * Image download addresses are built entirely from preference-stored prefixes, size fragments,
 * moduli and suffixes, so they depend on those keys having been saved first. buildCacheKey gives a
 * local file name for an image, and buildImageUrl places it under the storage image path.
 */
package com.melnolin.tool;

import android.text.TextUtils;

import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.storage.StoragePaths;

public class UrlBuilder {
    private static PrefsStore configStore = PrefsStore.getInstance();
    /**
     * separator joins path pieces in getImageUrl and extension ends every cache key; both are
     * public and mutable, so changing them changes every later result.
     */
    public static String separator   = "/";
    public static String extension   = ".x";
    
    public static String getAudioUrl(){
    	return "http://tracks.example/1001/audio_c";
    }
    
    /**
     * 取得URL请求地址
     * @param id
     * @param type
     * @param pid
     * @return
     */
    public static String getUrlRequest(String id, String type, String pid) {
        // For example type 5, pid 7 and id 9 give the prefix followed by 1001/url/5/7/9; the
        // prefix is used as stored, so it needs its own trailing slash.
        return configStore.getString("api_url_prefix") + 
                                                       "1001/url/" +  
                                                       type + "/" + pid + "/" + id;
    }

	/**
     * 取得API地址
     */
    public static String buildApiUrl(String method, String type, String pid,
            int size, int page) {
        String url;
        // infomap ignores every other argument, and size and page are appended only for v2flist,
        // v2flistuser, flist and search.
        if (method.equals("infomap")) {
            url = configStore.getString("api_url_prefix") + "infomap/1001";
        } else if (method.equals("finfo")) {
            // finfo switches to the 1002 segment for types 118, 125 and 126, while the fallback
            // branch below does so only for type 117.
            if ("118".equals(type) || "125".equals(type) || "126".equals(type)) {
                url = configStore.getString("api_url_prefix")
                        + "1002/" + method + "/" + type + "/" + pid;
            } else {
                url = configStore.getString("api_url_prefix")
                        + "1001/" + method + "/" + type + "/" + pid;
            }
        } else if (method.equals("v2flist")) {
            url = configStore.getString("api_url_prefix") + "1002/flist/"
                    + type + "/" + pid + "/" + size + "/" + page;
        } else if (method.equals("v2flistuser")) {
            url = configStore.getString("api_url_prefix") + "1002/user/flist/"
                    + type + "/" + pid + "/" + size + "/" + page;
        } else {
            
            if ("117".equals(type)) {
                url = configStore.getString("api_url_prefix")
                        + "1002/" + method + "/" + type + "/" + pid;
            } else {
                url = configStore.getString("api_url_prefix")
                        + "1001/" + method + "/" + type + "/" + pid;
            }
            // For example method flist, type 117, pid 9, size 20 and page 1 give the prefix
            // followed by 1002/flist/117/9/20/1.
            if (method.equals("flist") || method.equals("search")) {
                url += "/" + size + "/" + page;
            }
        }
        return url;
    }
    
    /**
     * 取得头像地址前缀
     * @return
     */
    public static String getAvatarUrlPrefix() {
        return "http://members.example/1002/user/avatar/";
    }
    
    /**
     * 取得图片地址
     * @param type 
     * @param id 图片的ID
     * @param size 图片的大小
     * 
     * @return
     */
    public static String buildImageUrl(String type, String id, String size) {
        // Only the five image types accepted by buildCacheKey give a key; buildCacheKey returns
        // null for any other type.
        return StoragePaths.imagePath +
                            buildCacheKey(type, id, size);
    }
    
    /**
     * 取得头像上传地址
     * @return
     */
    public static String getEditUrl() {
        return "http://members.example/1002/user/edit";
    }
    
    /**
     * 取得缓存的Key
     * 
     * @param type
     * @param id
     * @param size
     * @return
     */
    public static String buildCacheKey(String type, String id, String size) {
        String result = null;
        // type must be non-null because it is trimmed first; id and size are not trimmed.
        type = type.trim();
        if (type.equals("103") || type.equals("102") || type.equals("104") 
                              || type.equals("107") || type.equals("106")) {
            // Size comes before id with no separator, so type 102, size s_ and id 55 give
            // P_102_s_55.x with the default extension.
            result = "P_" + 
                        type + "_" +size+ id + extension;
        }
        return result;
    }
    
    /**
     * 取得城市地区码表地址
     */
    public static String getCityDictUrl() {
        return "http://members.example/1002/user/citydict";
    }
    
    /**
     * 取得图片下载地址
     * @param type
     * @param id
     * @param size
     * @return
     */
    public static String getImageUrl(String type, String id, String size) {
        String url = null;
        // Any null or empty argument returns an empty string at once; otherwise all three are
        // trimmed before matching.
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(size)) {
            type = type.trim();
            id = id.trim();
            size = size.trim();
        } else {
            return "";
        }
        
        if (type.equals("102") || type.equals("103") || type.equals("104") 
                                                     || type.equals("107") || type.equals("106")) {
            // For artists the chosen size fragment sits between id and suffix, and the directory
            // is id modulo artist_image_mod; with id 1234 and a modulus of 100 the middle reads
            // 34/1234 followed by the size fragment.
            if (type.equals("102")) {
                if ("s_".equals(size)) {
                    url = configStore.getString("artist_simage_size1");
                } else if ("m_".equals(size)) {
                    url = configStore.getString("artist_simage_size2");
                } else if ("l_".equals(size)) {
                    url = configStore.getString("artist_simage_size4");
                } else if ("h_".equals(size)) {
                    url = configStore.getString("artist_cimage_size2");
                } else if ("xh_".equals(size)) {
                    url = configStore.getString("artist_simage_size6");
                }
                url = configStore.getString("artist_simage_begin")
                    + Integer.parseInt(id) % Integer.parseInt(configStore.getString("artist_image_mod")) + separator + id + url + configStore.getString("artist_simage_suffix");
    
            } else if (type.equals("103")) {
    
                // cl_ selects the separate album_cimage prefix, size and suffix keys; every other
                // size uses the album_simage keys below.
                if ("cl_".equals(size)) {
                    // Album paths use two directory levels from the id. With id 12345, mod1 1000
                    // and mod2 100, 12345 % 1000 is 345, so the first level is 345 / 100 = 3
                    // (integer division, so floor changes nothing) and the second is 345 % 100 =
                    // 45, giving 3/45/12345.
                    url = configStore.getString("album_cimage_begin")
                            + (int) Math.floor((Integer.parseInt(id)
                                    % Integer.parseInt(configStore.getString("album_image_mod1")) / Integer.parseInt(configStore.getString("album_image_mod2"))))
                            + separator
                            + ((Integer.parseInt(id) % Integer.parseInt(configStore.getString("album_image_mod1")) % Integer.parseInt(configStore.getString("album_image_mod2"))) + separator)
                            
                            + id + configStore.getString("album_cimage_size1") 
                            + configStore.getString("album_cimage_suffix");
                } else {
                    // These are separate ifs rather than else-ifs, but the sizes are distinct, so
                    // at most one matches.
                    if ("s_".equals(size)) {
                        url = configStore.getString("album_simage_size1");
                    }
                    if ("m_".equals(size)) {
                        url = configStore.getString("album_simage_size3");
                    }
    
                    if ("l_".equals(size)) {
                        url = configStore.getString("album_simage_size4");
                    }
                    if ("h_".equals(size)) {
                        url = configStore.getString("album_simage_size5");
                    }
                    url = configStore.getString("album_simage_begin")
                            + (int) Math.floor((Integer.parseInt(id)
                                    % Integer.parseInt(configStore.getString("album_image_mod1")) / Integer.parseInt(configStore.getString("album_image_mod2"))))
                            + separator
                            + ((Integer.parseInt(id) % Integer.parseInt(configStore.getString("album_image_mod1")) % Integer.parseInt(configStore.getString("album_image_mod2"))) + separator) 
                            + id + url + configStore.getString("album_simage_suffix");
                }
            } else if (type.equals("104")) {
                if ("s_".equals(size)) {
                    url = configStore.getString("songlist_simage_size1");
                } else if ("l_".equals(size)) {
                    url = configStore.getString("songlist_simage_size2");
                } else if ("xl_".equals(size)) {
                    url = configStore.getString("songlist_simage_size3");
                } else if ("bmdpi_".equals(size)) {
                    url = configStore.getString("songlist_simage_size4");
                } else if ("bhdpi_".equals(size)) {
                    url = configStore.getString("songlist_simage_size5");
                } else if ("bxhdpi_".equals(size)) {
                    url = configStore.getString("songlist_simage_size6");
                }
                // Song lists use a single directory level, id modulo songlist_image_mod, like
                // artists.
                url = configStore.getString("songlist_simage_begin")
                    + Integer.parseInt(id) % Integer.parseInt(configStore.getString("songlist_image_mod")) + separator + id + url + configStore.getString("songlist_simage_suffix");
    
            } else if (type.equals("107")) {
                // Radio and rank images have no directory level and a single fixed size key, so
                // size only has to be non-empty.
                url = configStore.getString("radio_simage_begin")
                    + id + configStore.getString("radio_simage_size1")
                    + configStore.getString("radio_simage_suffix");
            } else if (type.equals("106")) {
                url = configStore.getString("rank_simage_begin")
                        + id + configStore.getString("rank_simage_size1")
                        + configStore.getString("rank_simage_suffix");
            } else {
                url = "";
            }
        }
        
        // The id must parse as an int for types 102, 103 and 104, and the stored modulus keys must
        // hold integers; types outside the five return null.
        return url;
    }

}
