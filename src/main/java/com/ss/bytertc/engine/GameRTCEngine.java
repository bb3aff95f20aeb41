/*
 * Loads the byteaudio and volcenginertc native libraries during class initialization and reports
 * the outcome to a load listener; once both have loaded, later calls only report that they were
 * already loaded. A synchronized static getter returns the shared instance's handler, or logs and
 * returns null when either is missing.
 */
package com.ss.bytertc.engine;

import android.content.Context;
import android.util.Log;

import com.bytedance.librarian.Librarian;
import com.ss.bytertc.engine.loader.DefaultLibraryLoader;
import com.ss.bytertc.engine.loader.DefaultLoadListener;
import com.ss.bytertc.engine.loader.LibraryLoader;
import com.ss.bytertc.engine.loader.LoadEventListener;
import com.ss.bytertc.engine.handler.RtcEngineHandler;
import com.ss.bytertc.engine.utils.Logger2;

import org.webrtc.EglBase;

/**
 * {@hide}
 */
public final class GameRTCEngine extends NativeLibraryHolder {
    private RtcEngineHandler rtcEngineHandler;
    private static GameRTCEngine instance;
    /**
     * Must stay above the static block, because static initializers run in textual order and the
     * block needs this listener already set when it reports the result.
     */
    private static LoadEventListener loadListener = new DefaultLoadListener();
    private static boolean libraryLoaded;
    private static EglBase eglBase = null;

    static {
        // No context is available here, so the libraries load without the fallback wrapper.
        loadNativeLibraries(null);
    }

    public static RtcEngineHandler getRtcEngineHandler() {
        synchronized (GameRTCEngine.class) {
            if (null == instance) {
                Log.e("GameRTCEngineImpl", "mInstance == null");
                return null;
            }
            if (null == instance.rtcEngineHandler) {
                Log.e("GameRTCEngineImpl", "mInstance.mRtcEngineHandler == null");
                return null;
            }
            return instance.rtcEngineHandler;
        }
    }

    private static void loadNativeLibraries(Context context) {
        LibraryLoader library = loader != null ? loader : new DefaultLibraryLoader();
        if (context != null) {
            library = new ContextLibraryLoader(context, library);
        }

        boolean success = true;
        if (libraryLoaded) {
            loadListener.onLoadAlready("volcenginertc");
            return;
        }
        // The non-short-circuit &= still attempts volcenginertc when byteaudio fails; for example,
        // false then true gives false and onLoadError.
        success &= library.load("byteaudio");
        success &= library.load("volcenginertc");
        // Set true only when both loads succeed, so a failed attempt is retried on a later call.
        libraryLoaded = success;
        if (libraryLoaded) {
            loadListener.onLoadSuccess("volcenginertc");
        } else {
            loadListener.onLoadError("volcenginertc");
        }
    }

    private static class ContextLibraryLoader implements LibraryLoader {

        private final LibraryLoader delegate;
        private final Context context;

        ContextLibraryLoader(Context context, LibraryLoader libraryLoader) {
            this.delegate = libraryLoader;
            this.context = context;
        }

        @Override
        public boolean load(String libraryName) {
            // Falls back to System.loadLibrary, then to the module loader, whenever the delegate
            // is missing or reports failure.
            if (this.delegate == null || !this.delegate.load(libraryName)) {
                try {
                    System.loadLibrary(libraryName);
                    return true;
                } catch (UnsatisfiedLinkError e) {
                    try {
                        Librarian.loadLibraryForModule(libraryName, context);
                    } catch (Throwable t) {
                        Logger2.error("GameRTCEngineImpl", "load so error:" + t.getLocalizedMessage());
                        return false;
                    }

                    // Reached only when the module loader returned without throwing, so the load
                    // counts as successful and the earlier link error is just logged.
                    Log.e("GameRTCEngineImpl", "Failed to load native library: " + libraryName, e);
                    return true;
                }
            } else {
                return true;
            }
        }
    }
}
