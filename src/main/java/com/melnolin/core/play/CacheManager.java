/*
 * Keeps the process-wide play cache. A single instance holds an access-ordered map from the
 * encoded song key to the resource being streamed, and reports completion through one registered
 * handler. Callers add a resource, then feed byte counts through updateSize using the same key
 * that keyOf computes. The first time the cached length reaches the size, the entry is marked
 * complete and the handler receives a copy. Every public method synchronizes on the instance, so
 * the map, the loaded-key set and the handler change together.
 */
package com.melnolin.core.play;

import com.melnolin.dl.SongResource;
import com.melnolin.sdl_session.DownloadUtils;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Play cache of the service: the resources being streamed or already cached, keyed by the encoded
 * song key (song id, quality and format). Stored resources are the live objects the download
 * sessions update.
 */
public class CacheManager {
	private static CacheManager instance = null;

	private CacheManager.CacheMap cache;
	/**
	 * Null until setOnCompletionHandler is called, and null again after release; every place that
	 * notifies checks for null first.
	 */
	private CacheManager.OnCompletionHandler completionHandler = null;
	/**
	 * Keys already reported through onLoaded, so each cached song is reported once.
	 */
	private Set<Integer> loadedKeys = new HashSet<Integer>();

	private CacheManager() {
		cache = new CacheManager.CacheMap(this);
	}

	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	/**
	 * The song id, quality value and format together form the key, so the same song at another
	 * quality or in another format is a separate entry.
	 */
	private static int keyOf(SongResource resource) {
		return DownloadUtils.encodeSongKey(resource.getSongId(), resource.getQuality().getValue(), resource.getFormat());
	}

	public synchronized void setOnCompletionHandler(CacheManager.OnCompletionHandler handler) {
		this.completionHandler = handler;
	}

	/**
	 * Null when nothing is cached under key.
	 */
	public synchronized SongResource get(int key) {
		return cache.get(key);
	}

	/**
	 * Replaces any resource cached under the same key.
	 */
	public synchronized void add(SongResource resource) {
		if (resource != null) {
			int key = keyOf(resource);
			// put returns the previous value. When the key is new, or a different object replaces
			// the entry, the loaded flag is cleared so the new resource can report onLoaded again.
			// Re-adding the very same object keeps the flag.
			if (cache.put(key, resource) != resource) {
				loadedKeys.remove(key);
			}
		}
	}

	/**
	 * Records the bytes cached so far (the len field). The handler hears
	 * onLoaded once, when the cached bytes first reach the total length, and onFailed when the
	 * cache file is gone, which also drops the entry.
	 */
	public synchronized void updateSize(int key, int size) {
		SongResource resource = cache.get(key);
		if (resource == null) {
			return;
		}
		// A path whose file no longer exists means the cached data is gone, so the entry and its
		// flag are dropped before onFailed and the size is not recorded. A null path skips this
		// check entirely.
		if (resource.getPath() != null && !new File(resource.getPath()).exists()) {
			cache.remove(key);
			loadedKeys.remove(key);
			if (completionHandler != null) {
				completionHandler.onFailed(resource);
			}
			return;
		}
		resource.setLen(size);
		// The size must be known (positive) first, otherwise a size of 0 would count as loaded at
		// once. loadedKeys.add returns false for a key already present. Example: with size 1000,
		// updates of 400, 1000 and 1000 fire onLoaded only on the second call.
		if (resource.getSize() > 0 && resource.getLen() >= resource.getSize() && loadedKeys.add(key)) {
			resource.setComplete(true);
			if (completionHandler != null) {
				// The handler receives resource.copy() rather than the stored object, which the
				// download sessions keep updating.
				completionHandler.onLoaded(resource.copy());
			}
		}
	}

	/**
	 * Forgets the resource cached under key; with deleteFile a play-cache file (flag 1) is deleted
	 * too. A download's file (flag 2) stays: after a download it is the downloaded song.
	 */
	public synchronized void remove(int key, boolean deleteFile) {
		SongResource resource = cache.remove(key);
		loadedKeys.remove(key);
		// The entry and its flag are always removed. Only deleting the disk file depends on
		// deleteFile, flag 1 and a non-null path.
		if (resource != null && deleteFile && resource.getFlag() == 1 && resource.getPath() != null) {
			File file = new File(resource.getPath());
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Forgets every cached resource; the files stay on disk.
	 */
	public synchronized void clear() {
		cache.clear();
		loadedKeys.clear();
	}

	/**
	 * Called when the service is destroyed: the cache is emptied and the handler dropped.
	 */
	public synchronized void release() {
		cache.clear();
		loadedKeys.clear();
		completionHandler = null;
	}

	/**
	 * The initial capacity of 30 is only a sizing hint. Because removeEldestEntry never evicts,
	 * the map grows until entries are removed or cleared.
	 */
	static class CacheMap  extends LinkedHashMap<Integer, SongResource>
	{

	    public CacheMap(CacheManager cacheManager)
	    {
	        // Third argument true gives access order, so each get moves that entry to the end of
	        // iteration.
	        super(30, 0.75F, true);
	        manager = cacheManager;
	    }

	    @Override
	    protected boolean removeEldestEntry(Map.Entry<Integer, SongResource> entry)
	    {
	        // Returning false means the map never evicts an entry on insert by itself.
	        return false;
	    }

	    final CacheManager manager;
	}

	/**
	 * Reports whether loading a SongResource succeeded or failed.
	 */
	public interface OnCompletionHandler
	{

	    public abstract void onFailed(SongResource songresource);

	    public abstract void onLoaded(SongResource songresource);
	}
}
