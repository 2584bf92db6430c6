/*
 * Looks up city and district names by numeric code in a city list shipped as a raw JSON resource.
 * Each public lookup calls getAllCities, which reads and parses the whole resource again and then
 * scans it from the start, so no parsed list is kept between calls. setUserCityInfo writes the
 * matched names into the given user record. MelnoLinUserDetailInfoKeeper calls it before it stores
 * those names.
 */
package com.melnolin.library.melnolin.util;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.melnolin.R;
import com.melnolin.library.melnolin.io.GsonUtil;
import com.melnolin.library.melnolin.io.model.City;
import com.melnolin.library.melnolin.io.model.CityArea;
import com.melnolin.library.melnolin.io.model.MelnoLinUserDetailInfo;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CityUtil {
    private static final String TAG = "CityUtil";

    private CityUtil() {
    }

    /**
     * Returns null, not an empty list, when the resource cannot be read, because the IOException
     * is swallowed. Each caller checks for null before it iterates.
     */
    public static ArrayList<City> getAllCities(Context context) {
        ArrayList<City> cities = null;
        try {
            String json = LocalJsonReader.loadResourceJson(context, R.raw.city);
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds City
            // objects rather than maps.
            Type cityListType = new TypeToken<List<City>>() {
            }.getType();
            cities = GsonUtil.getInstance().getGson().fromJson(json, cityListType);
        } catch (IOException e) {
        }
        return cities;
    }

    public static String getCity(Context context, int cityCode) {
        String name = null;
        ArrayList<City> cities = getAllCities(context);
        if (cities != null && cities.size() > 0) {
            for (City city : cities) {
                // The first city whose code matches wins. With no match or no list, the result
                // stays null.
                if (cityCode == city.code) {
                    name = city.name;
                    break;
                }
            }
        }
        return name;
    }

    public static String getCityArea(Context context, int cityCode, int cityAreaCode) {
        String cityAreaName = null;
        ArrayList<City> cities = getAllCities(context);
        if (cities != null && cities.size() > 0) {
            for (City city : cities) {
                if (cityCode == city.code) {
                    if (city.cityAreas != null && city.cityAreas.size() > 0) {
                        for (CityArea cityArea : city.cityAreas) {
                            if (cityAreaCode == cityArea.code) {
                                cityAreaName = cityArea.name;
                                break;
                            }
                        }
                    }
                    // Stops at the first city with a matching code even when none of its areas
                    // match, so a later city with the same code is never searched.
                    break;
                }
            }
        }
        return cityAreaName;
    }

    public static void setUserCityInfo(Context context, MelnoLinUserDetailInfo info) {
        ArrayList<City> cities = getAllCities(context);
        if (cities != null && cities.size() > 0) {
            for (City city : cities) {
                // Only fields whose codes match are written. With no match, cityName and
                // cityAreaName keep whatever the record already held.
                if (info.cityCode == city.code) {
                    info.cityName = city.name;
                    if (city.cityAreas != null && city.cityAreas.size() > 0) {
                        for (CityArea cityArea : city.cityAreas) {
                            if (info.cityAreaCode == cityArea.code) {
                                info.cityAreaName = cityArea.name;
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }
        if (cities != null) {
            // Empties the list parsed by this call, which no other code references.
            cities.clear();
        }
    }
}
