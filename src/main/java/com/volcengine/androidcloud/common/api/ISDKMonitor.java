/*
 * Monitoring back end: init receives a context, common parameters, config and report URL lists and
 * an aid; logs and events arrive as JSON objects.
 */
package com.volcengine.androidcloud.common.api;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Analytics back end that MonitorManager forwards to.
 */
public interface ISDKMonitor {
    void init(Context context, Map<String, String> commonParams, List<String> configUrls, List<String> reportUrls, String aid);

    void monitorCommonLog(String logType, JSONObject extraJson);

    void monitorEvent(String eventName, JSONObject metricJson, JSONObject categoryJson, JSONObject extraJson);
}
