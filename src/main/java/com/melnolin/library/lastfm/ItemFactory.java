package com.melnolin.library.lastfm;

/** Interface for abstract factories that create Last.fm entities. */
interface ItemFactory<T> {
	/** Creates an entity of the appropriate type out of a given DOM element. */
	T createItemFromElement(DomElement element);
}
