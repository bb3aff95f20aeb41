package com.ss.bytertc.engine;

import android.view.View;

/**
 * Stand-in for the RTC engine's VideoCanvas: the view a user's video is rendered into.
 */
public class r {
    public final View renderView;
    public final int renderMode;
    public final String uid;
    public final boolean isScreen;

    public r(View renderView, int renderMode, String uid, boolean isScreen) {
        this.renderView = renderView;
        this.renderMode = renderMode;
        this.uid = uid;
        this.isScreen = isScreen;
    }

    @Override
    public String toString() {
        return "VideoCanvas{uid='" + uid + "', renderMode=" + renderMode + ", isScreen=" + isScreen + ", view=" + renderView + '}';
    }
}
