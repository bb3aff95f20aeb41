/*
 * Keeps the aid and the settings MonitorFactory assigns, and writes each report to Android's debug
 * log.
 */
package monitor.sdk.core.impl.client;

import android.util.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the monitor (analytics) SDK's client: logs each report instead of uploading it.
 */
public class MonitorClient {
    public interface CommonParamsProvider {
        Map<String, String> getCommonParams();

        String getSessionId();
    }

    final String aid;
    List<String> configUrls;
    List<String> reportUrls;
    JSONObject commonParams;
    CommonParamsProvider provider;

    MonitorClient(String aid) {
        this.aid = aid;
    }

    public void reportCommonLog(String logType, JSONObject extra) {
        Log.d("MonitorClient", aid + " log " + logType + " " + extra);
    }

    public void reportEvent(String eventName, JSONObject metric, JSONObject category, JSONObject extra) {
        Log.d("MonitorClient", aid + " event " + eventName + " metric " + metric + " category " + category
                + " extra " + extra);
    }
}
