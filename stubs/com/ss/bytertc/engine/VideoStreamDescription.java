package com.ss.bytertc.engine;

import android.util.Pair;

/**
 * Stand-in for the RTC engine's VideoStreamDescription: one video layer of a stream.
 */
public class VideoStreamDescription {
    public enum ScaleMode {
        AUTO(0);

        private final int value;

        ScaleMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public Pair<Integer, Integer> videoSize;
    public int frameRate;
    public int maxKbps;
    public ScaleMode scaleMode = ScaleMode.AUTO;
}
