/*
 * Holds shared constants: an RTC API server list, stats category keys, and a message data limit of
 * 64 × 1024 = 65536.
 */
package com.volcengine.cloudcore.bytertcengine;

public final class EngineConstants {
    static final String[] BYTE_RTC_API_SERVER = {
            "rtc.example"
    };

    public static final class STATS {
        public static final String RTC = "rtc";
        public static final String NETWORK = "network";
        public static final String STREAM = "stream";
        public static final String DATA_CHANNEL = "data_channel";
    }

    public static final int MESSAGE_DATA_LIMIT = 64 * 1024;
}
