/*
 * Declares only an empty nested interface, with no constants.
 */
package com.melnolin.vc.config;

public interface MsgMap {

    public interface type{
    }
}
