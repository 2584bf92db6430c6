/*
 * Static helpers for the session package: a numeric session key built from song id, quality and
 * format, a MediaStore lookup for an audio path, and a null-safe emptiness test.
 */
package com.melnolin.sdl_session;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.melnolin.framework.tool.LogUtil;

import java.util.Collection;

public class DownloadUtils
{
    private static final String TAG = DownloadUtils.class.getSimpleName();

    public DownloadUtils()
    {
    }

    /**
     * The song id is shifted left 12 bits, the quality is ORed into bits 4 to 11, and the format
     * goes in the low 4 bits. aac gives 0, mp3 1, flac 2, ape 3; any other format adds nothing.
     * Example: songId 5, quality 3, mp3 gives (1280|3)<<4 = 20528, then |1 = 20529.
     */
    public static int encodeSongKey(int songId, int quality, String fmt)
    {
        int key = (songId << 8 | quality) << 4;
        if (fmt == null) {
            ( new Exception("encrypt : format is null!!!")).printStackTrace();
            return key;
        }
        if (fmt.equalsIgnoreCase("aac"))
            key |= 0;
        else
        if (fmt.equalsIgnoreCase("mp3"))
            key |= 1;
        else
        if (fmt.equalsIgnoreCase("flac"))
            key |= 2;
        else
        if (fmt.equalsIgnoreCase("ape"))
            key |= 3;
        return key;
    }


    /**
     * Returns true only when a row matches the exact path and has at least one of the ringtone,
     * alarm or notification flags not equal to "0". Exceptions are printed and yield false, and a
     * non-null cursor is closed in every case.
     */
    public static boolean isInMediaStore(Context context, String path)
    {
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
        if (uri == null)
            return false;
        Cursor cursor = null;
        try
        {
            ContentResolver resolver = context.getContentResolver();
            if (resolver != null)
                cursor = resolver.query(uri, null, "_data=? and (is_ringtone<> ? or is_alarm<> ? or is_notification<> ?)", new String[] {
                        path, "0", "0", "0"
                }, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                LogUtil.debug(TAG, "count:" + cursor.getCount());
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Null counts as empty.
     */
    public static boolean isEmpty(Collection<? extends Object> coll) {
        return coll == null || coll.size() == 0;
    }


}
