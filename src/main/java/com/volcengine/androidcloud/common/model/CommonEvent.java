/*
 * Describes an event by a fixed integer code plus optional key-value details in a JSONObject,
 * which chained put calls build up.
 */
package com.volcengine.androidcloud.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonEvent {
    public static final int RECONNECTION = 5;

    public static final int FIRST_FRAME = 8;
    public static final int FIRST_FRAME_TIMEOUT = 9;

    /**
     * CommonEvent data : JSONObject
     */
    public static final int DETECT_DELAY = 12;

    /**
     * CommonEvent data : JSONObject
     */
    public static final int PERFORMANCE_STATS = 13;

    public static final int CONNECTION_INTERRUPTED = 16;

    public static final int PRESSURE_TEST = 20;

    public static final int DATA_CHANNEL_STATE = 21;

    public static final int REMOTE_OFFLINE = 22;

    public static final int VIDEO_FRAME_UPDATE = 23;

    public final int code;
    /**
     * Stays null until the first put, so toString prints data=null for an event with no details.
     */
    public JSONObject data;

    public CommonEvent(int code) {
        this.code = code;
    }

    /**
     * Any value type is passed on to JSONObject.put. If that throws, for instance on a NaN or
     * infinite number, the error is printed, the entry is skipped and the event is still returned
     * for chaining.
     */
    public <V> CommonEvent put(String key, V value) {
        if (this.data == null) {
            this.data = new JSONObject();
        }
        try {
            this.data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toString() {
        return "CommonEvent{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }
}
