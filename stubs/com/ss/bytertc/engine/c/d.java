package com.ss.bytertc.engine.c;

import java.nio.ByteBuffer;

/**
 * Stand-in for the RTC engine's video frame base: size, rotation, timestamp and buffer kind h.
 */
public class d {
    public final int width;
    public final int height;
    public final int rotation;
    public final long timestampNs;
    protected int h;

    public d(Object source, ByteBuffer buffer, Object extra, int width, int height, int rotation, long timestampNs,
             Object metadata) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }
}
