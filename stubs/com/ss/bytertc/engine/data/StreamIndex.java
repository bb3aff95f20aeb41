package com.ss.bytertc.engine.data;

/**
 * Stand-in for the RTC engine's StreamIndex: a user's main or screen stream.
 */
public enum StreamIndex {
    STREAM_INDEX_MAIN,
    STREAM_INDEX_SCREEN
}
