package com.melnolin.library.lastfm;

import java.util.Map;

/** Utility functions for maps. */
public final class MapUtilities {
	/**
	 * Private so the class cannot be instantiated.
	 */
	private MapUtilities() {}
	
    /** Only add the key-value mapping if the given value is not <code>-1</code>. */
    public static void nullSafePut(Map<String, String> map, String key, double value) {
       // This is an exact comparison against the sentinel: -1.0 is skipped, but NaN passes and is
       // stored as "NaN". Double.toString turns 5 into "5.0".
       if (value != -1) {
    	   map.put(key, Double.toString(value));
       }
    }
    
    /** Only add the key-value mapping if the given value is not <code>-1</code>. */
    public static void nullSafePut(Map<String, String> map, String key, int value) {
        if (value != -1) {
     	   map.put(key, Integer.toString(value));
        }
     }

    /** Only add the key-value mapping if the given value is not <code>null</code>. */
    public static void nullSafePut(Map<String, String> map, String key, Integer value) {
        // Only null is skipped here. A boxed -1 is stored as "-1", unlike in the int overload.
        if (value != null) {
     	   map.put(key, value.toString());
        }
    }
      
    /** Only add the key-value mapping if the given value is not <code>null</code>. */
    public static void nullSafePut(Map<String, String> map, String key, String value) {
        if (value != null) {
    	    map.put(key, value);
        }
    }
}
