/*
 * Declares an empty permission group that holds no permission constants.
 */
package com.melnolin.player;

public final class Manifest {
    public static final class permission {
    }
}
