package com.ss.bytertc.engine.data;

/**
 * Stand-in for the RTC engine's MuteState.
 */
public enum MuteState {
    MUTE_STATE_OFF,
    MUTE_STATE_ON
}
