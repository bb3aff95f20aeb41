/*
 * Maps each CameraId ordinal to a small case number: front becomes 1, back becomes 2, and any
 * other constant stays 0.
 */
package com.ss.bytertc.engine.data;

class CameraIdSwitchMap {
    static final int[] cameraIdMap = new int[CameraId.values().length];

    static {
        try {
            cameraIdMap[CameraId.CAMERA_ID_FRONT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            cameraIdMap[CameraId.CAMERA_ID_BACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
