/*
 * Each constant carries a fixed int code, which getKey returns unchanged.
 */
package com.yd.elvetia.gameboxlib;

/**
 * 遥控器按键(Linux输入码)
 */
public enum GamePadKey {
    GAMEPAD_MENU(139),
    GAMEPAD_BACK(158),
    GAMEPAD_HOME(172);

    private final int key;

    GamePadKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
