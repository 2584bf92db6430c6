package com.melnolin.framework.bcache;

/**
 * Implemented by adapters whose rows show cached images. Each image is named by the type and
 * position given to BCacheImageView.loadImage.
 */
public interface CacheCallbacks {
	/** Where the image is downloaded from. */
	public String getUrl(int type, int position);

	/** The file the image is kept in; also its key in the memory cache. */
	public String getLocalPath(int type, int position);

	/** False keeps the decoded image in memory even through clearMemoryCache. */
	public boolean isMemoryReleasable(int type, int position);

	/** True lets the cache delete the file when it cannot be decoded, so it is fetched again. */
	public boolean isDiskReleasable(int type, int position);
}
