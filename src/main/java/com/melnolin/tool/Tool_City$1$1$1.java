package com.melnolin.tool;

import com.melnolin.framework.database.DbTable;

/**
 * Delivers the fetched city list on the main thread; does nothing when the thread holds no
 * listener.
 */
class Tool_City$1$1$1 implements Runnable {
    final Tool_City$1$1 callback;
    final DbTable[] cityList;

    Tool_City$1$1$1(Tool_City$1$1 callback, DbTable[] cityList) {
        this.callback = callback;
        this.cityList = cityList;
    }

    @Override
    public void run() {
        if (null != callback.fetchThread.obtain) {
            callback.fetchThread.obtain.onCityListObtained(this.cityList);
        }
    }
}
