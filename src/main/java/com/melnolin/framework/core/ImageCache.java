/*
 * Keeps one entry per ImageView, each holding a session id, the view and a bitmap, and shows that
 * bitmap on the view. ImageAsyncLoader posts putBitmap to the main thread once it has decoded a
 * file. recycleBySessionId later clears all views of one session and recycles their bitmaps
 * together. The public methods are synchronized on the single shared instance.
 */
package com.melnolin.framework.core;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import java.util.concurrent.CopyOnWriteArrayList;

public class ImageCache {

    public static final String TAG = ImageCache.class.getSimpleName();
    private static ImageCache instance = new ImageCache();

    private ImageCache() {
    }

    public static ImageCache getInstance() {
        return instance;
    }

    /**
     * Each element is {Long sessionId, ImageView, Bitmap}, and the casts in the other methods rely
     * on this order.
     */
    private CopyOnWriteArrayList<Object[]> entries = new CopyOnWriteArrayList<Object[]>();

    private synchronized void recycleBitmap(Bitmap bmp) {
        try {
            if (bmp != null) {
                bmp.recycle();
            }
        } catch (Exception e) {
            Log.e(TAG, "bitmap==null：" + " Bitmap.recycle 1 Err:" + e);
        }
    }

    private synchronized void recycleEntry(Object[] entry) {
        try {
            if (entry != null) {
                if (entry[2] != null) {
                    ((Bitmap) (entry[2])).recycle();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "bitmap==null：" + " Bitmap.recycle 1 Err:" + e);
        }
    }

    /**
     * Matches by reference, not equals, so it returns the entry for this exact view, or null when
     * the view has none.
     */
    private synchronized Object[] findEntry(ImageView iv) {
        Object[] entry = null;
        for (int i = 0; i < entries.size(); i++) {
            Object[] tmpEntry = entries.get(i);
            ImageView tmpIv = (ImageView) tmpEntry[1];
            if (tmpIv == iv) {
                entry = tmpEntry;
                break;
            }
        }
        return entry;
    }

    public synchronized int recycleBySessionId(long sessionId) {
        int count = 0;
        // Walks from the end so that removing the current entry leaves the indices still to visit
        // unchanged. Example: with three entries of session 5 it removes index 2, then 1, then 0
        // and returns 3.
        for (int i = entries.size() - 1; i >= 0; i--) {
            Object[] entry = entries.get(i);
            long tmpId = (Long) entry[0];
            if (sessionId == tmpId) {
                count++;
                // The view is cleared before its bitmap is recycled so that it no longer points at
                // the recycled bitmap.
                try {
                    ((ImageView) entry[1]).setImageBitmap(null);
                } catch (Exception e) {
                    Log.e(TAG, "set iv=null：" + " recycleBySessionID Err:" + e);
                }

                recycleEntry(entry);
                entries.remove(entry);
            }
        }
        Log.e(TAG, "recycleBySessionID:" + sessionId + " count=" + count);
        return count;
    }

    public synchronized void putBitmap(long sessionID, ImageView iv, Bitmap bitmap,
            boolean foreground) {
        Object[] entry = findEntry(iv);
        if (entry == null) {
            entries.add(new Object[] {
                    sessionID, iv, bitmap
            });
        } else {
            Bitmap oldBmp = (Bitmap) entry[2];

            // A null bitmap leaves an existing entry untouched, although the view is still set to
            // null below. A non-null bitmap recycles the one it replaces and takes over the entry
            // under the new session id.
            if (bitmap != null) {
                recycleBitmap(oldBmp);
                entry[0] = sessionID;
                entry[2] = bitmap;
            }
        }
        try {
            if (foreground) {
                iv.setImageBitmap(bitmap);
            } else {
                iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }

        } catch (Exception e) {
            Log.e(TAG, "iv=null：" + " iv.setImageBitmap Err:" + e);
        }
    }
}
