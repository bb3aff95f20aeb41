/*
 * Wraps one Paho MqttAsyncClient and forwards each call to it. Before connect, disconnect,
 * subscribe and unsubscribe, it sends a debug trace line with the server URI to the trace handler,
 * if one is set. The operations are asynchronous: results come through the returned token and the
 * listener, and incoming messages through the MqttCallback given to setCallback.
 */
package renranex.cloud.kit.mqtt.service;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The MQTT client Connection drives: Paho's asynchronous client, in memory, run in the app's process.
 */
public class MqttAndroidClient {
    private static final String TAG = "MqttAndroidClient";
    private final MqttAsyncClient client;
    private MqttTraceHandler traceHandler;

    public MqttAndroidClient(Context context, String serverURI, String clientId) {
        try {
            // MemoryPersistence keeps in-flight message state only in memory, so that state is
            // lost when the process ends.
            client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            // The exception is rethrown unchecked, so a bad server URI or client id makes the
            // constructor itself fail.
            throw new IllegalArgumentException(e);
        }
    }

    public void setCallback(MqttCallback callback) {
        client.setCallback(callback);
    }

    public void setTraceCallback(MqttTraceHandler traceHandler) {
        this.traceHandler = traceHandler;
    }

    private void trace(String message) {
        if (traceHandler != null) {
            // The server URI follows the action word after a space; with no handler set, the line
            // is dropped.
            traceHandler.traceDebug(TAG, message + " " + client.getServerURI());
        }
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback) throws MqttException {
        trace("connect");
        return client.connect(options, userContext, callback);
    }

    public IMqttToken disconnect(Object userContext, IMqttActionListener callback) throws MqttException {
        trace("disconnect");
        return client.disconnect(userContext, callback);
    }

    public IMqttDeliveryToken publish(String topic, byte[] payload, int qos, boolean retained, Object userContext,
                                      IMqttActionListener callback) throws MqttException {
        // Publishing sends no trace line, unlike the other operations.
        return client.publish(topic, payload, qos, retained, userContext, callback);
    }

    public IMqttToken subscribe(String[] topics, int[] qos, Object userContext, IMqttActionListener callback) throws MqttException {
        trace("subscribe");
        return client.subscribe(topics, qos, userContext, callback);
    }

    /**
     * unsubscribe takes no context or listener, so its outcome is only on the returned token.
     */
    public IMqttToken unsubscribe(String[] topics) throws MqttException {
        trace("unsubscribe");
        return client.unsubscribe(topics);
    }
}
