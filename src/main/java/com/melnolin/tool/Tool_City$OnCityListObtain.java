package com.melnolin.tool;

import com.melnolin.framework.database.DbTable;

/**
 * Called on the main thread after a fetch, or on the caller's thread when cached records exist.
 */
public interface Tool_City$OnCityListObtain {
    void onCityListObtained(final DbTable[] cityList);
    void onCityListFailed();
}
