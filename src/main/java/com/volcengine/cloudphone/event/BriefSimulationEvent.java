/*
 * Gamepad state that GamePadManager serializes: stick axes left_x to right_y scaled by 32767, and
 * triggers left_t and right_t scaled by 255.
 */
package com.volcengine.cloudphone.event;

public class BriefSimulationEvent {
    public int left_x;
    public int left_y;
    public int right_x;
    public int right_y;
    public int left_t;
    public int right_t;

    public BriefSimulationEvent() {
    }

    public BriefSimulationEvent(int leftX, int leftY, int rightX, int rightY, int leftT,
        int rightT) {
        left_x = leftX;
        left_y = leftY;
        right_x = rightX;
        right_y = rightY;
        left_t = leftT;
        right_t = rightT;
    }
}
