package com.melnolin.tool;

import android.util.Log;

import com.melnolin.framework.core.JsonDataParser;
import com.melnolin.framework.database.DbTable;

import java.util.HashMap;

public class Tool_City {
    static final String TAG = Tool_City.class.getSimpleName();

    /**
     * Answers at once, on the caller's thread, when config records are cached; otherwise starts a
     * background fetch whose result is posted to the main thread.
     */
    public static void fetchCityList(final Tool_City$OnCityListObtain obtain) {
        final DbTable[] cityList = ConfigManager.getInstance().getConfigRecords();
        if (null != cityList) {
            obtain.onCityListObtained(cityList);
        } else {
            new Tool_City$1(obtain).start();
        }
    }

    /**
     * Wraps the raw cityarea value as {"cityarea":...} so the parser yields it as a DbTable array;
     * returns null when parsing fails or anything throws.
     */
    public static DbTable[] parseCityArea(final DbTable area) {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"").append("cityarea").append("\"").append(":");
        builder.append(area.getValue("cityarea"));
        builder.append("}");
        try {
            JsonDataParser parser = new JsonDataParser(builder.toString());
            if (parser.parse()) {
                HashMap<String,Object> map = parser.getDataMap();
                Log.i(TAG, map.toString());
                DbTable[] areas = (DbTable[]) map.get("cityarea");
                return areas;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
