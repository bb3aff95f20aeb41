/*
 * Mutable holder of four public int fields, each starting at zero.
 */
package com.ss.bytertc.engine.video;

public class d {
    public int a;
    public int b;
    public int c;
    public int d;
}
