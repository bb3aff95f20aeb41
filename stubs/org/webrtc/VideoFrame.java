package org.webrtc;

/**
 * Stand-in for WebRTC's VideoFrame; only its Buffer's size is read.
 */
public class VideoFrame {
    /**
     * WebRTC's own VideoFrame.Buffer also declares toI420, cropAndScale, retain and release, and
     * VideoFrame itself has getBuffer, getRotation and getTimestampNs; this stub has only the
     * Buffer's width and height.
     */
    public interface Buffer {
        int getWidth();

        int getHeight();
    }
}
