package com.ss.bytertc.engine.loader;

/**
 * Stand-in for the RTC engine's default loader: System.loadLibrary.
 */
public class DefaultLibraryLoader implements LibraryLoader {
    @Override
    public boolean load(String libraryName) {
        try {
            System.loadLibrary(libraryName);
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
