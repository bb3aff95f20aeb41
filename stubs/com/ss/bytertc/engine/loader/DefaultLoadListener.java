/*
 * Sends each load outcome to Android's log under the "LibraryLoader" tag.
 */
package com.ss.bytertc.engine.loader;

import android.util.Log;

/**
 * Stand-in for the RTC engine's default load listener: logs each outcome.
 */
public class DefaultLoadListener implements LoadEventListener {
    @Override
    public void onLoadAlready(String libraryName) {
        Log.d("LibraryLoader", libraryName + " already loaded");
    }

    @Override
    public void onLoadSuccess(String libraryName) {
        Log.d("LibraryLoader", libraryName + " loaded");
    }

    @Override
    public void onLoadError(String libraryName) {
        Log.e("LibraryLoader", libraryName + " failed to load");
    }
}
