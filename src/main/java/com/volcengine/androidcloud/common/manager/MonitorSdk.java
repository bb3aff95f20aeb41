/*
 * Implements ISDKMonitor on top of MonitorFactory and MonitorClient. init registers the config and
 * report URLs under the aid, initialises the factory with the common parameters as JSON and a
 * MonitorCallback, then takes the client for that aid. Until init sets the client, report calls
 * only log.
 */
package com.volcengine.androidcloud.common.manager;

import monitor.sdk.core.impl.client.MonitorClient;
import monitor.sdk.core.impl.client.MonitorFactory;

import android.content.Context;

import com.volcengine.androidcloud.common.api.ISDKMonitor;
import com.volcengine.androidcloud.common.log.AcLog;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MonitorSdk implements ISDKMonitor {
    private MonitorClient reporter = null;

    @Override public void init(Context context, Map<String, String> commonParams, List<String> configUrls, List<String> reportUrls, String aid) {
        // Each map entry becomes a JSON property.
        JSONObject commonParamsJson = new JSONObject(commonParams);
        MonitorFactory.setConfigUrls(aid, configUrls);
        MonitorFactory.setReportUrls(aid, reportUrls);
        MonitorFactory.init(context, aid, commonParamsJson, new MonitorCallback(this));
        reporter = MonitorFactory.getClient(aid);
    }

    @Override public void monitorCommonLog(String logType, JSONObject extraJson) {
        AcLog.d(MonitorManager.TAG, "logType:" + logType + " extra + " + extraJson);
        // While the client is null, before init, the report is skipped after the debug log.
        if (null != reporter) {
            reporter.reportCommonLog(logType, extraJson);
        }
    }

    @Override public void monitorEvent(String eventName, JSONObject metricJson, JSONObject categoryJson, JSONObject extraJson) {
        AcLog.d(MonitorManager.TAG, "eventName :" + eventName);
        if (null != reporter) {
            reporter.reportEvent(eventName, metricJson, categoryJson, extraJson);
        }
    }
}
