/*
 * Orientation choices for video, each carrying a fixed int code: 0, 1 or 2.
 */
package com.ss.bytertc.engine.video;

public enum OrientationMode {
    ORIENTATION_MODE_ADAPTIVE(0),
    ORIENTATION_MODE_FIXED_LANDSCAPE(1),
    ORIENTATION_MODE_FIXED_PORTRAIT(2);

    /**
     * Fixed per constant, so reordering the constants changes ordinal() but not getValue().
     */
    private int value;

    private OrientationMode(int value) {
        this.value = value;
    }

    /**
     * Use this, not ordinal(), wherever the int leaves the enum.
     */
    public int getValue() {
        return this.value;
    }
}
