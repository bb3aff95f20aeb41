package com.volcengine.cloudphone.gamepad;

/**
 * Stick axes are expected in -1..1 and triggers in 0..1, matching the scaling in GamePadManager.
 */
public interface GamePadService {
    void sendGamePadRockerEvent(float leftX, float leftY, float rightX, float rightY);

    void sendGamePadRockerEvent(float leftX, float leftY, float rightX, float rightY, float LT,
        float RT);

    void sendKeyEvent(int keyCode, int action);

    void sendRtRbLtLb(int code, float value);
}
