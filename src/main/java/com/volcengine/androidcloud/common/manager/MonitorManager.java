/*
 * Singleton front end that picks monitoring endpoints by scene type and forwards events to an
 * ISDKMonitor. init must run first: it stores the monitor and passes it the context, common
 * parameters, config and report URLs, and the aid. Until then, both onEvent overloads drop their
 * events.
 */
package com.volcengine.androidcloud.common.manager;

import android.content.Context;
import android.text.TextUtils;

import com.volcengine.androidcloud.common.api.ISDKMonitor;
import com.volcengine.androidcloud.common.log.AcLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MonitorManager {
    public static final String TAG = "MonitorManager";
    public static final String GAME_TYPE = "scene_type_game";
    public static final String PHONE_TYPE = "scene_type_phone";
    private static final String SDK_MONITOR_AID = "YOUR_MONITOR_AID";
    private ISDKMonitor sdkMonitor;

    /**
     * The holder class loads on the first call, so the instance is created lazily and only once.
     */
    public static MonitorManager inst() {
        return InstanceHolder.instance;
    }

    /**
     * Only GAME_TYPE selects the first endpoint; PHONE_TYPE, null or any other value selects the
     * second. The returned list has a fixed size.
     */
    public List<String> getDefaultMonitorConfigUrl(String sceneType) {
        String defaultConfig;
        if(TextUtils.equals(sceneType,GAME_TYPE)){
            defaultConfig = "https://metrics-a.example/monitor/appmonitor/v2/settings";
        }else {
            defaultConfig = "https://metrics-b.example/monitor/appmonitor/v2/settings";
        }

        return Arrays.asList(defaultConfig);
    }

    /**
     * Uses the same scene rule as the config URL, and the returned list cannot be modified.
     */
    public List<String> getDefaultMonitorReportUrl(String sceneType) {
        String defaultUrl;
        if(TextUtils.equals(sceneType,GAME_TYPE)){
            defaultUrl = "https://metrics-a.example/monitor/collect/";
        }else {
            defaultUrl = "https://metrics-b.example/monitor/collect/";
        }

        return Collections.singletonList(defaultUrl);
    }

    public void init(Context context, String sceneType, Map<String, String> commonParams, ISDKMonitor iSDKMonitor) {
        // commonParams and iSDKMonitor must be non-null, because both are dereferenced here.
        AcLog.d(TAG, commonParams.toString());
        sdkMonitor = iSDKMonitor;
        sdkMonitor.init(context, commonParams, getDefaultMonitorConfigUrl(sceneType),
                getDefaultMonitorReportUrl(sceneType), SDK_MONITOR_AID);
    }

    public void onEvent(String logType, JSONObject extraJson) {
        if (null != sdkMonitor) {
            sdkMonitor.monitorCommonLog(logType, extraJson);
        }
    }

    public void onEvent(String eventName, JSONObject metricJson, JSONObject categoryJson, JSONObject extraJson) {
        if (null != sdkMonitor) {
            sdkMonitor.monitorEvent(eventName, metricJson, categoryJson, extraJson);
        }
    }

    private static class InstanceHolder {
        static MonitorManager instance = new MonitorManager();
    }

    private MonitorManager() {
    }
}
