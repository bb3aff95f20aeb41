/*
 * Abstract base: subclasses must implement the one-argument a, and may override the two empty
 * hooks.
 */
package com.ss.bytertc.engine.video;

public abstract class a {

    /**
     * Does nothing unless a subclass overrides it; b() likewise.
     */
    public void a() {}

    public void b() {}

    public abstract com.ss.bytertc.engine.c.d a(com.ss.bytertc.engine.c.d src);

}
