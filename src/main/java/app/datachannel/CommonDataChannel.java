/*
 * Exchanges text payloads with the remote side through the core engine that init takes from the
 * player context. Outgoing text is wrapped by wrapPayload in a JSON envelope carrying an op type,
 * a per-instance sequence number, a timestamp and the payload, and is sent only while the engine
 * reports it is prepared; the second sendMessage overload addresses one peer. Incoming JSON goes
 * through onDataReceived, which pulls out data.payload and posts delivery to the registered
 * listeners on the main thread. init must run before either sendMessage, and release drops the
 * engine and every listener.
 */
package app.datachannel;

import app.phoneview.api.PlayerContext;
import app.phoneview.api.PlayerModule;

import android.text.TextUtils;

import com.volcengine.androidcloud.common.executor.CommonExecutors;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.message.DataPacket;
import com.volcengine.cloudcore.coreengine.ICoreEngine;
import com.volcengine.cloudphone.apiservice.ICommonDataChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据通道服务
 */
public class CommonDataChannel implements ICommonDataChannel, PlayerModule {

    /**
     * Supplies the "seq" value of each envelope; getAndIncrement gives 0 for the first wrapped
     * message, then 1, 2 and so on across both sendMessage overloads, and a number is used up even
     * when the message is then dropped because the engine is not prepared.
     */
    private final AtomicLong sequence = new AtomicLong();
    /**
     * Kept in registration order; addMessageListener does not check membership, so a listener
     * added twice is notified twice per message.
     */
    private final List<IMessageListener> listeners = new ArrayList<>();
    private ICoreEngine engine;

    /**
     * Called on the main thread through the task posted by onDataReceived.
     */
    private void notifyListeners(String text) {
        for (ICommonDataChannel.IMessageListener listener : listeners) {
            listener.onLoadPodMessage(text);
        }
    }

    @Override
    public void init(PlayerContext playerContext) {
        engine = playerContext.getCoreEngine();
    }

    @Override
    public void addMessageListener(ICommonDataChannel.IMessageListener listener) {
        if (listener == null) {
            return;
        }

        listeners.add(listener);
    }

    @Override
    public List<ICommonDataChannel.IMessageListener> getMessageListeners() {
        // Returns the internal list itself, so adding to or removing from it changes who is
        // notified.
        return listeners;
    }

    @Override
    public void release() {
        // After this, engine is null, so init has to run again before any sendMessage.
        engine = null;
        listeners.clear();
    }

    @Override
    public void removeAllListener() {
        listeners.clear();
    }

    @Override
    public void removeListener(ICommonDataChannel.IMessageListener listener) {
        if (listener == null) {
            return;
        }

        // List.remove drops only the first equal entry, so a listener added twice stays registered
        // once.
        listeners.remove(listener);
    }

    // Wraps the message and sends it through the core engine.
    @Override
    public void sendMessage(String message) {
        // Null or empty text returns here, before a sequence number is consumed.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        JSONObject json = wrapPayload(message);
        if (json == null) {
            return;
        }

        // When the engine is not prepared the message is dropped, not queued.
        if (engine.isPrepared()) {
            engine.sendMessage(json.toString());
            AcLog.v("CommonDaTaChannel", json.toString());
        }
    }


    public void onDataReceived(JSONObject jsonObject) {
        // With no listeners the JSON is not parsed and nothing is posted.
        if (listeners.size() == 0) {
            return;
        }

        final String text = extractPayload(jsonObject);
        // Null comes back when the data object or its payload key is missing.
        if (text == null)
            return;

        // To main thread.
        CommonExecutors.getInstance().executeMain(() -> notifyListeners(text));
    }

    private String extractPayload(JSONObject json) {
        try {
            // Expects {"data":{"payload":"..."}}; a missing key throws JSONException, which is
            // caught below so the method returns null.
            JSONObject payLoadObj = json.getJSONObject("data");

            AcLog.v("CommonDaTaChannel", payLoadObj.toString());
            return payLoadObj.getString("payload");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Example: "hi" as the first message becomes
     * {"op_type":TYPE_COMMON_DATA_CHANNEL,"event_data":{"seq":0,"timestamp":<current
     * ms>,"payload":"hi"}}.
     */
    private JSONObject wrapPayload(String payload) {
        JSONObject data = new JSONObject();
        JSONObject eventData = new JSONObject();
        try {
            data.put("op_type", DataPacket.TYPE_COMMON_DATA_CHANNEL);
            eventData.put("seq", sequence.getAndIncrement());
            eventData.put("timestamp", System.currentTimeMillis());
            eventData.put("payload", payload);
            data.put("event_data", eventData);
        } catch (JSONException e) {
            e.printStackTrace();
            // Null tells both sendMessage overloads to drop the message.
            return null;
        }

        return data;
    }

    /**
     * sendMessage
     *
     * @param message    the message to send
     * @param peerUserId the user id the message is sent to
     */
    @Override
    public void sendMessage(String message, String peerUserId) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // Both the message and the peer id must be non-empty, or nothing is wrapped or sent.
        if (TextUtils.isEmpty(peerUserId)) {
            return;
        }

        JSONObject json = wrapPayload(message);
        if (json == null) {
            return;
        }

        if (engine.isPrepared()) {
            // Unlike the overload without a peer, this path does not log the sent JSON.
            engine.sendMessage(peerUserId, json.toString());
        }
    }


}
