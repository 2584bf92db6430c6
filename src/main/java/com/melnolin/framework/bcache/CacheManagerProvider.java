/*
 * A null result makes image views skip loading and scroll listeners skip pausing.
 */
package com.melnolin.framework.bcache;

/**
 * Gives BCacheImageView and BCacheScrollListener the cache manager to use.
 */
public interface CacheManagerProvider {
	public BCacheManager getCacheManager();
}
