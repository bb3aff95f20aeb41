package com.ss.bytertc.engine.handler;

/**
 * Stand-in for the RTC engine's internal handler type; nothing is called on it.
 */
public class RtcEngineHandler {
}
