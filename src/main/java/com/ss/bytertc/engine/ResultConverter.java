/*
 * Contract mapping a configuration option object to an integer result.
 */
package com.ss.bytertc.engine;

import com.ss.bytertc.engine.utils.ConfigOption;

public interface ResultConverter {
    int convertResult(ConfigOption object);
}
