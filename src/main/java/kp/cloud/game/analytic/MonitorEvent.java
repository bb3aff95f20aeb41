/*
 * Sends network monitoring events through BaseEvent. The two static helpers wrap a string map in
 * an event named usernet or gmnet and send it. getF returns that name, and getP builds a JSON
 * object whose head holds initid, sessionid and the client time in milliseconds, and whose body
 * holds the map's entries.
 */
package kp.cloud.game.analytic;

import java.util.Map;

import renranex.game.lib.core.analytics.BaseEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorEvent extends BaseEvent {

    public static void sendUserNetEvent(Map<String, String> ext) {
        // A null or empty map is dropped, so no event goes out without fields.
        if (ext != null && ext.size() > 0) {
            new MonitorEvent("usernet", ext).send();
        }
    }

    public static void sendGmNetEvent(Map<String, String> ext) {
        if (ext != null && ext.size() > 0) {
            new MonitorEvent("gmnet", ext).send();
        }
    }

    private String eventName;
    private Map<String, String> ext;

    public MonitorEvent(String eventName, Map<String, String> ext) {
        super(BASE);
        this.eventName = eventName;
        this.ext = ext;
    }

    @Override
    public String getF() {
        return eventName;
    }

    @Override
    public JSONObject getP() {
        try {
            JSONObject params = new JSONObject();
            JSONObject head = new JSONObject();
            head.put("initid", initid);
            head.put("sessionid", sessionid);
            head.put("clnttm", System.currentTimeMillis());

            // pkgname and padcode are put after the map's entries, so when set they replace
            // same-named map keys.
            JSONObject body = new JSONObject(ext);
            if (pkgName != null) {
                body.put("pkgname", pkgName);
            }
            if (padCode != null) {
                body.put("padcode", padCode);
            }
            params.put("head", head);
            params.put("body", body);
            return params;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a put throws JSONException.
        return null;
    }
}
