/*
 * Mutable holder of one public int field, explicitly initialised to zero.
 */
package com.ss.bytertc.engine.video;

public class f {
    public int a = 0;
}
