/*
 * Base class that gives subclasses a map from image size to url, empty until they fill it.
 */
package com.melnolin.library.lastfm;

import java.util.HashMap;
import java.util.Map;

/** Base of the entities that carry image urls in several sizes. */
public abstract class ImageHolder {
	protected Map<ImageSize, String> imageUrls = new HashMap<ImageSize, String>();
}
