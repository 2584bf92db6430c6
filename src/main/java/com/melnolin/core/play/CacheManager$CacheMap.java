package com.melnolin.core.play;

import com.melnolin.dl.SongResource;

import java.util.LinkedHashMap;
import java.util.Map;

class CacheManager$CacheMap  extends LinkedHashMap<Integer, SongResource>
{

    public CacheManager$CacheMap(CacheManager cacheManager)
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
