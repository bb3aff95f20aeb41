package com.ss.bytertc.engine.loader;

/**
 * Stand-in for the RTC engine's library load listener.
 */
public interface LoadEventListener {
    void onLoadAlready(String libraryName);

    void onLoadSuccess(String libraryName);

    void onLoadError(String libraryName);
}
