/*
 * Resolves an image request to a bitmap. It looks in memory first; otherwise a task on the image
 * pool decodes the file, downloading it first when the file is missing or refresh is set. A
 * request from an adapter paused during a fling is parked in waiting, one entry per view with the
 * newest replacing older ones, and resume replays it. Decoded bitmaps go either to the
 * size-limited LRU or to pinned, which eviction never touches.
 */
package com.melnolin.framework.bcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.melnolin.framework.core.ImageDownloadTask;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.core.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Image cache in two levels: decoded bitmaps in memory (least recently used go first) and the
 * files named by CacheCallbacks.getLocalPath. Missing files are downloaded from getUrl. Decoding
 * and downloads run on TaskExecutor's image threads, the views are set on the main thread.
 */
public class BCacheManager {

	/**
	 * Makes a manager; the memory cache takes an eighth of the heap.
	 */
	public static class Builder {
		/**
		 * Integer share of maxMemory: on a 256 MB heap the cache holds up to 32 MB of pixel data.
		 */
		private int memoryBytes = (int) (Runtime.getRuntime().maxMemory() / 8);

		public BCacheManager build() {
			return new BCacheManager(memoryBytes);
		}
	}

	private final LruCache<String, Bitmap> memory;
	/** Bitmaps whose callbacks say they may not be released. */
	private final HashMap<String, Bitmap> pinned = new HashMap<String, Bitmap>();
	private final Set<CacheCallbacks> paused = new HashSet<CacheCallbacks>();
	/** The latest request of each view whose adapter is paused. */
	private final Map<BCacheImageView, Object[]> waiting = new LinkedHashMap<BCacheImageView, Object[]>();

	BCacheManager(int memoryBytes) {
		memory = new LruCache<String, Bitmap>(memoryBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Weighs each entry by its pixel bytes, so the limit counts bytes, not entries.
				return value.getByteCount();
			}
		};
	}

	/**
	 * Drops the releasable bitmaps from memory; their files stay.
	 */
	public void clearMemoryCache() {
		memory.evictAll();
	}

	private Bitmap getBitmap(String key) {
		// pinned is a plain HashMap written from image threads, so reads and writes lock on it.
		synchronized (pinned) {
			Bitmap bitmap = pinned.get(key);
			return bitmap != null ? bitmap : memory.get(key);
		}
	}

	/**
	 * Holds back the loads of this adapter's views until resume (the list is flinging).
	 */
	synchronized void pause(CacheCallbacks callbacks) {
		paused.add(callbacks);
	}

	void resume(CacheCallbacks callbacks) {
		// Requests are collected under the lock and replayed after releasing it, because load
		// takes the same lock and may start new work.
		ArrayList<Object[]> ready = new ArrayList<Object[]>();
		synchronized (this) {
			// A resume without an earlier pause does nothing, so idle and touch-scroll states that
			// follow each other replay only once.
			if (!paused.remove(callbacks)) {
				return;
			}
			Iterator<Object[]> it = waiting.values().iterator();
			while (it.hasNext()) {
				Object[] request = it.next();
				// Index 5 is the callbacks in the array built by load: view, type, position,
				// foreground, refresh, callbacks.
				if (request[5] == callbacks) {
					ready.add(request);
					it.remove();
				}
			}
		}
		for (Object[] r : ready) {
			load((BCacheImageView) r[0], (Integer) r[1], (Integer) r[2], (Boolean) r[3],
					(Boolean) r[4], (CacheCallbacks) r[5]);
		}
	}

	void load(final BCacheImageView view, final int type, final int position,
			final boolean foreground, final boolean refresh, final CacheCallbacks callbacks) {
		final String path = callbacks.getLocalPath(type, position);
		// Set before any early return, so a view whose row now has a null path ignores a picture
		// still on its way for the old one.
		view.requestKey = path;
		if (path == null) {
			return;
		}
		// refresh skips memory; the bitmap decoded after the new download then replaces the old
		// entry.
		Bitmap cached = refresh ? null : getBitmap(path);
		if (cached != null) {
			// A hit drops any parked request for this view so that resume cannot later overwrite
			// it with an older picture.
			synchronized (this) {
				waiting.remove(view);
			}
			view.showBitmap(cached, foreground);
			return;
		}
		synchronized (this) {
			// The view is the key, so a row rebound several times during a fling keeps only its
			// last request.
			if (paused.contains(callbacks)) {
				waiting.put(view, new Object[] {
						view, type, position, foreground, refresh, callbacks
				});
				return;
			}
		}
		TaskExecutor.getInstance().submitImage(new Runnable() {
			@Override
			public void run() {
				File file = new File(path);
				// One try and no callback; the outcome shows only in whether the file decodes
				// afterwards.
				if (refresh || !file.exists()) {
					new ImageDownloadTask(1, callbacks.getUrl(type, position), path, foreground)
							.run();
				}
				final Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (bitmap == null) {
					// A file that cannot be decoded is deleted when the adapter allows it, so the
					// next load downloads it again.
					if (file.exists() && callbacks.isDiskReleasable(type, position)) {
						file.delete();
					}
					return;
				}
				if (callbacks.isMemoryReleasable(type, position)) {
					memory.put(path, bitmap);
				} else {
					synchronized (pinned) {
						pinned.put(path, bitmap);
					}
				}
				MainThreadPoster.getInstance().post(new Runnable() {
					@Override
					public void run() {
						// A view rebound to another path since this task started is left alone.
						if (path.equals(view.requestKey)) {
							view.showBitmap(bitmap, foreground);
						}
					}
				});
			}
		});
	}
}
