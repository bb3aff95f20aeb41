/*
 * Gives MonitorClient a new, empty map of common parameters on each call and no session id, and
 * keeps the owning MonitorSdk reference.
 */
package com.volcengine.androidcloud.common.manager;

import monitor.sdk.core.impl.client.MonitorClient;

import androidx.collection.ArrayMap;

import java.util.Map;

class MonitorCallback implements MonitorClient.CommonParamsProvider{

    final MonitorSdk monitor;

    MonitorCallback(MonitorSdk monitor) {
        super();
        this.monitor = monitor;
    }

    @Override public Map<String, String> getCommonParams() {
        return new ArrayMap<>();
    }

    @Override public String getSessionId() {
        return null;
    }
}
