package com.ss.bytertc.engine.data;

/**
 * Stand-in for the RTC engine's CameraId.
 */
public enum CameraId {
    CAMERA_ID_FRONT,
    CAMERA_ID_BACK
}
