package com.ss.bytertc.engine.loader;

/**
 * Stand-in for the RTC engine's native library loader interface.
 */
public interface LibraryLoader {
    boolean load(String libraryName);
}
