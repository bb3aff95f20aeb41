package org.webrtc;

/**
 * Stand-in for WebRTC's EGL context holder; nothing is called on it.
 */
public interface EglBase {
}
