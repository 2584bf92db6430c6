/*
 * Holds the Activity and share callback that the share dialog listener and the result handlers
 * read through their share fields. A single eager instance comes from getInstance. setActivity
 * must run before any toast or OAuth start uses activity.
 */
package com.melnolin.tool;

import android.app.Activity;

import com.melnolin.framework.database.DbTable;

public class Tool_Share {

    SharedCallback callback;
    Activity activity;

    public static Tool_Share getInstance() {
        return instance;
    }

    public interface SharedCallback {
        /**
         * 
         * @param type
         *            0:sina 1:qzone,2:tweibo
         * @param logEntry
         *            the shared entry
         */
        public void onShared(int type, DbTable logEntry);
    }

    private static Tool_Share instance = new Tool_Share();

    public void setActivity(Activity act) {
        activity = act;
    }

}
