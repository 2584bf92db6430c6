package com.melnolin.library.util.lru;

import java.lang.reflect.Array;

/**
 * Array helpers used by this package.
 */
class Arrays {

    /**
     * Copies the specified range of the specified array into a new array. The
     * original does not have to cover the <code>end</code> index range. In
     * this case, <code>null</code> is added in the new array.
     * 
     * @param original
     *            the original array to copy from.
     * @param start
     *            the start position.
     * @param end
     *            the end position.
     * @return an array containing copied elements.
     * @throws ArrayIndexOutOfBoundsException
     *             if <code>start < 0</code> or
     *             <code>start > original.length</code>.
     * @throws IllegalArgumentException
     *             if <code>start > end</code>.
     * @throws NullPointerException
     *             if <code>original</code> is <code>null</code>.
     */
    static <T> T[] copyOfRange(T[] original, int start, int end) {
        // Reading the length first makes a null array fail with NullPointerException before either
        // range check can throw.
        int originalLength = original.length; // For exception priority
        // compatibility.
        if (start > end) {
            throw new IllegalArgumentException();
        }
        if (start < 0 || start > originalLength) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int resultLength = end - start;
        // With an original of length 5, start 3 and end 7, the result has length 4, only 2
        // elements are copied, and the last 2 slots stay null.
        int copyLength = Math.min(resultLength, originalLength - start);
        // The new array takes the runtime component type of original, so a String[] yields a
        // String[].
        T[] result = (T[]) Array.newInstance(original.getClass()
                .getComponentType(), resultLength);
        System
                .arraycopy(original, start, result, 0, copyLength);
        return result;
    }
}
