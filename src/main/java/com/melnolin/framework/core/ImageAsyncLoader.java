package com.melnolin.framework.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton that puts image files into ImageViews. An existing file is decoded on the image
 * executor; otherwise the file is downloaded first and decoded when onResult receives the download
 * result.
 */
public class ImageAsyncLoader implements ResultCallback {

    public static final String TAG = ImageAsyncLoader.class.getSimpleName();
    private static ImageAsyncLoader instance = new ImageAsyncLoader();

    private ImageAsyncLoader() {
    }

    public static ImageAsyncLoader getInstance() {
        return instance;
    }

    /**
     * Decoding runs off the calling thread. A file that decodes to null is dropped without
     * touching the cache or the view.
     */
    private void loadAsync(final long sessionID, final ImageView iv, final String filename,
            final boolean needRecycle) {
        TaskExecutor.getInstance().submitImage(new Runnable() {

            @Override
            public void run() {
                final Bitmap bitmap = BitmapFactory.decodeFile(filename);
                if (bitmap != null) {
                    // views are touched on the main thread only
                    MainThreadPoster.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            ImageCache.getInstance().putBitmap(sessionID, iv, bitmap, needRecycle);
                        }
                    });
                }
            }
        });
    }

    /*
     * CopyOnWriteArrayList: An ArrayList implementation in which all mutative
     * operations (add, set, and so on) are implemented by making a fresh copy
     * of the underlying array.
     * 
     * It is a thread-safe variant of ArrayList in which all mutative operations
     * (such as add, set, and remove) are implemented by making a fresh copy of
     * the underlying array.
     * 
     * This is ordinarily too costly, but it may be more efficient than
     * alternatives when traversal operations vastly outnumber mutations, and is
     * useful when you cannot or don't want to synchronize traversals, yet need
     * to preclude interference among concurrent threads. The "snapshot" style
     * iterator method uses a reference to the state of the array at the point
     * that the iterator was created. This array never changes during the
     * lifetime of the iterator, so interference is impossible and the iterator
     * is guaranteed not to throw ConcurrentModificationException. The iterator
     * will not reflect additions, removals, or changes to the list since the
     * iterator was created. Element-changing operations on iterators themselves
     * (remove, set, and add) are not supported. These methods throw
     * UnsupportedOperationException.
     * 
     * All elements are permitted, including null.
     * 
     * Memory consistency effects: As with other concurrent collections, actions
     * in a thread prior to placing an object into a CopyOnWriteArrayList happen
     * -before actions subsequent to the access or removal of that element from
     * the CopyOnWriteArrayList in another thread.
     */
    CopyOnWriteArrayList<Object[]> pendingRequests = new CopyOnWriteArrayList<Object[]>();

    private int lastTaskId;

    /**
     * Requests match on url (slot 1) alone. A second request for a url that is already downloading
     * is not queued, and its view gets no tag.
     */
    synchronized boolean isPending(Object[] req) {
        for (int i = 0, size = pendingRequests.size(); i < size; i++) {
            Object[] req2 = pendingRequests.get(i);

            if (((String) req[1]).equals((String) req2[1])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Linear search on task id (slot 0). Returns null when no pending request has that id.
     */
    synchronized Object[] findPending(int taskId) {
        for (int i = 0; i < pendingRequests.size(); i++) {
            Object[] taskParam = pendingRequests.get(i);
            if (taskId == (Integer) taskParam[0]) {
                return taskParam;
            }
        }
        return null;
    }

    /**
     * Returns true only when the file already exists and decoding was queued. Returns false when a
     * download was started or the url was already pending.
     */
    public synchronized boolean load(ImageView iv, String url, String filename,
            int instanceIndex, long sessionID, boolean needRecycle) {

        File file = new File(filename);
        boolean isAsync = false;
        if (file.exists()) {
            loadAsync(sessionID, iv, filename, needRecycle);
            isAsync = true;
        } else {
            // The cast to int keeps only the low 32 bits of the millisecond clock.
            // Ids are kept strictly increasing so requests in the same millisecond stay distinct.
            int taskId = (int) Calendar.getInstance().getTimeInMillis();
            if (taskId <= lastTaskId) {
                taskId = lastTaskId + 1;
            }
            lastTaskId = taskId;
            // Slot layout: [0] task id, [1] url, [2] view, [3] instanceIndex, [4] sessionID.
            // isPending, findPending and onResult read these slots by index.
            Object[] req = new Object[] {
                    Integer.valueOf(taskId), url, iv, Integer.valueOf(instanceIndex),
                    Long.valueOf(sessionID)
            };

            if (!isPending(req)) {
                // The tag records which instance the view was last bound to. onResult compares it
                // with slot 3, so a view reused for another item keeps its newer image.
                iv.setTag(instanceIndex);

                pendingRequests.add(req);

                TaskExecutor.getInstance().submitImageDownload(taskId, url, filename, needRecycle,
                        this);
            }
        }
        return isAsync;
    }

    @Override
    public void onResult(HashMap<String, Object> results) {
        // The results map carries "taskid", "result" ("0" means failure), "reason", "data" (the
        // downloaded file path) and "foreground".
        int taskId = (Integer) results.get("taskid");
        String result = (String) results.get("result");
        String reason = (String) results.get("reason");

        Object[] params = findPending(taskId);

        if (result.equals("0")) {
            Log.e("Tool_ImageAsync", "Call Back Fail reason=" + reason);
        } else {
            final ImageView iv = (ImageView) params[2];
            long sessionID = (Long) params[4];
            if (((Integer) iv.getTag()).intValue() == ((Integer) params[3]).intValue()) {
                String filename = (String) results.get("data");
                // The "foreground" flag is passed on as needRecycle. ImageCache.putBitmap uses it
                // to pick between the image and the background.
                boolean needRecycle = ((Boolean) results.get("foreground")).booleanValue();

                loadAsync(sessionID, iv, filename, needRecycle);
            }
        }

        // The request leaves the pending list after both failure and success, so the same url can
        // be requested again.
        pendingRequests.remove(params);
    }
}
