/*
 * Base class for the channel helpers. Subclasses wrap outgoing data with envelope, pass incoming
 * text to received and pass connection changes to event; these methods turn them into callback
 * calls. deviceId is volatile because transport callbacks read it on other threads while start and
 * stop set it.
 */
package renranex.game.msg;

import android.app.Application;

import org.json.JSONObject;

import java.util.Map;

import renranex.game.lib.core.log.Logger;
import renranex.game.lib.core.msg.IMessageCallback;
import renranex.game.lib.core.msg.IMessageHelper;
import renranex.game.lib.core.msg.MessageEvent;

/**
 * What the MQTT and WebSocket helpers share: the callback, the game's package, the device joined by
 * start(), and the envelope every message travels in, both ways:
 * {"device", "pkgName", "event", "code", "errMsg", "data"}. An incoming one reaches the callback as
 * (event, data) while a device is joined.
 */
abstract class MessageHelper implements IMessageHelper {
    protected Application app;
    protected volatile String deviceId;
    private String pkgName;
    private IMessageCallback callback;

    @Override
    public void init(Application app, boolean debug) {
        this.app = app;
    }

    @Override
    public void setCallback(IMessageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setParams(Map<String, Object> params) {
        // A pkgName value that is not a String throws ClassCastException.
        pkgName = params != null ? (String) params.get("pkgName") : null;
    }

    protected String envelope(String event, int code, String errMsg, String data) {
        try {
            // org.json removes a key that is put with null, so a null device, package, error or
            // data is left out; for example, before start() there is no 'device' key.
            return new JSONObject().put("device", deviceId).put("pkgName", pkgName).put("event", event)
                    .put("code", code).put("errMsg", errMsg).put("data", data).toString();
        } catch (Exception e) {
            return null;
        }
    }

    protected void received(String envelope) {
        IMessageCallback cb = callback;
        try {
            JSONObject json = new JSONObject(envelope);
            // Parsing comes first, so bad JSON is logged even when no device is joined, while
            // valid messages are then dropped without a log.
            if (cb != null && deviceId != null) {
                // A missing 'event' gives an empty string, and a missing 'data' gives null.
                cb.onMessageReceived(json.optString("event"), json.optString("data", null));
            }
        } catch (Exception e) {
            Logger.Error("Message dropped: " + envelope);
        }
    }

    protected void event(MessageEvent event, String message) {
        IMessageCallback cb = callback;
        if (cb != null) {
            // The reason is always 0; only the message text varies.
            cb.onEvent(event, 0, message);
        }
    }
}
