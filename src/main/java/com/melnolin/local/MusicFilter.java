package com.melnolin.local;

import android.database.Cursor;

import com.melnolin.framework.core.PrefsStore;

public class MusicFilter {
	/**
     * 读取 IS_LINEDELETE 开关
     * @return true / false
     */
    public static boolean isLineDeleteEnabled() {
        return PrefsStore.getInstance().getBooleanOr("IS_LINEDELETE", false);
    }
    
    /**
     * 判断是否是短音频
     * @param audioTime
     * @return true / false
     */
    public static boolean isShortTrack(int audioTime) {
        // Duration is in milliseconds, so 60000 means under one minute.
        return (audioTime < 60000);
    }
    
    /**
     * 开启时间过滤且当前歌曲为短音频时返回 true
     * @param cursor
     * @return true / false
     */
    public static boolean passesFilters(Cursor cursor) {        
        // True only when IS_TIMEFILTER is on and the track is short; callers skip such rows. The
        // cursor must have a "duration" column.
        boolean errerNumber = isTimeFilterEnabled();
        return errerNumber && isShortTrack(cursor.getInt(cursor.getColumnIndex("duration")));
    }
    
    /**
     * 读取 IS_TIMEFILTER 开关
     * @return true / false
     */
    public static boolean isTimeFilterEnabled() {
        return PrefsStore.getInstance().getBooleanOr("IS_TIMEFILTER", false);
    }
}
