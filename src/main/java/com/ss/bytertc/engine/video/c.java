/*
 * Adapts a WebRTC VideoFrame.Buffer into the engine's base frame type. It hands the buffer's width
 * and height to the superclass, checks the rotation, then keeps the buffer, rotation, timestamp,
 * ByteBuffer and mirror flag in fields.
 */
package com.ss.bytertc.engine.video;

import java.nio.ByteBuffer;

import org.webrtc.VideoFrame;

public class c extends com.ss.bytertc.engine.c.d {
    public final VideoFrame.Buffer x;
    public final int y;
    public final long z;
    public boolean B;

    public final ByteBuffer A;

    public c(VideoFrame.Buffer buffer, ByteBuffer byteBuffer,
             int rotation, long timestampNs, boolean mirrored) {
        super(null, byteBuffer, null,
                buffer.getWidth(), buffer.getHeight(), rotation, timestampNs, null);
        this.B = false;
        if (buffer == null) {
            throw new IllegalArgumentException("buffer not allowed to be null");
        }
        // Any multiple of 90 passes, negatives included: -90 % 90 is 0, while 45 throws.
        if (rotation % 90 != 0) {
            throw new IllegalArgumentException("rotation must be a multiple of 90");
        }
        h = 2;
        this.x = buffer;
        this.y = rotation;
        this.z = timestampNs;
        this.A = byteBuffer;
        this.B = mirrored;
    }
}
