/*
 * Lazily makes one holder of a single Gson, which every caller gets through getInstance and
 * getGson.
 */
package com.melnolin.library.melnolin.io;

import com.google.gson.Gson;

/**
 * The one Gson that the handlers, the log queue and the config readers share.
 */
public class GsonUtil {

    private static GsonUtil INSTANCE = null;

    private final Gson mGson = new Gson();

    private GsonUtil() {
    }

    public static GsonUtil getInstance() {
        // The second check inside the lock stops a thread that waited on the lock from replacing
        // an instance another thread has just made.
        if (INSTANCE == null) {
            synchronized (GsonUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GsonUtil();
                }
            }
        }
        return INSTANCE;
    }

    public Gson getGson() {
        return mGson;
    }
}
