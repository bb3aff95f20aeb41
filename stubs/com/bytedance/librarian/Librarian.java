package com.bytedance.librarian;

import android.content.Context;

/**
 * Stand-in for the Librarian native library loader: loads the library from the app's library path.
 */
public final class Librarian {
    public static void loadLibraryForModule(String libraryName, Context context) {
        System.loadLibrary(libraryName);
    }

    private Librarian() {
    }
}
