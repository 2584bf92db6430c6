/*
 * Copies an object array into a new, growable ArrayList.
 */
package com.melnolin.library.utils;

import java.util.ArrayList;
import java.util.Arrays;

public class ArraysUtil {

    private ArraysUtil() {
    }

    /**
     * A null array throws NullPointerException inside Arrays.asList.
     */
    public static <T> ArrayList<T> array2ArrayList(T[] array) {
        ArrayList<T> list = new ArrayList<T>();
        list.addAll(Arrays.asList(array));
        return list;
    }

}
