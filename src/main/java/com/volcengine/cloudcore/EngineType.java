/*
 * Lists core engine kinds; CloudCoreManager.init creates an engine only for BYTE_RTC.
 */
package com.volcengine.cloudcore;

public enum EngineType {
    EXTERNAL,BYTE_RTC,OTHER_RTC
}
