package monitor.sdk.core.impl.client;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the monitor (analytics) SDK's factory, which is not rebuilt: it keeps one client per
 * aid with the URLs and common parameters given; the clients only log.
 */
public final class MonitorFactory {
    private static final Map<String, MonitorClient> clients = new HashMap<>();

    public static synchronized void setConfigUrls(String aid, List<String> urls) {
        client(aid).configUrls = urls;
    }

    public static synchronized void setReportUrls(String aid, List<String> urls) {
        client(aid).reportUrls = urls;
    }

    public static synchronized void init(Context context, String aid, JSONObject commonParams,
                                         MonitorClient.CommonParamsProvider provider) {
        MonitorClient client = client(aid);
        client.commonParams = commonParams;
        client.provider = provider;
    }

    public static synchronized MonitorClient getClient(String aid) {
        return clients.get(aid);
    }

    private static MonitorClient client(String aid) {
        MonitorClient client = clients.get(aid);
        if (client == null) {
            client = new MonitorClient(aid);
            clients.put(aid, client);
        }
        return client;
    }

    private MonitorFactory() {
    }
}
