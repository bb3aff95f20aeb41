package com.belvazo.msdk.api.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the BelvaZo game SDK's ad-event upload (its ad platform can't be had here): logs each
 * event it would upload.
 */
public class SQAdEventManager {
    private static final SQAdEventManager INSTANCE = new SQAdEventManager();

    public static SQAdEventManager getInstance(Context context) {
        return INSTANCE;
    }

    public void uploadActiveLog() {
        uploadEventLog("active", null);
    }

    public void uploadRegisterLog() {
        uploadEventLog("register", null);
    }

    public void uploadEventLog(String event, JSONObject params) {
        Log.i("SQAdEventManager", "upload " + event + " " + params);
    }
}
