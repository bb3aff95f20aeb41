package com.ss.bytertc.engine;

/**
 * {@hide}
 */
abstract public class BaseRTCObject {
}
