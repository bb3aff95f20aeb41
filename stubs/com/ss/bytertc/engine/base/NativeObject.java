package com.ss.bytertc.engine.base;

/**
 * Stand-in for the RTC engine's base of objects that hold a native handle.
 */
public abstract class NativeObject {
}
