package com.ss.bytertc.engine.utils;

/**
 * Stand-in for the RTC engine's config option type; nothing is called on it.
 */
public class ConfigOption {
}
