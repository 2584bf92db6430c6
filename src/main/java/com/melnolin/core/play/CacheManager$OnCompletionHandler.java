package com.melnolin.core.play;

import com.melnolin.dl.SongResource;

/**
 * Reports whether loading a SongResource succeeded or failed.
 */
public interface CacheManager$OnCompletionHandler
{

    public abstract void onFailed(SongResource songresource);

    public abstract void onLoaded(SongResource songresource);
}
