/*
 * Drives the MQTT Messager for one channel. connect creates the Messager on first use and opens it
 * only once, start records the device and subscribes to its down topic, and sendMessage publishes
 * envelopes on the up topic. The connection callbacks become MessageEvents. destory resets
 * messager and opened, so a later connect starts over with a new client id.
 */
package renranex.game.msg;

import org.eclipse.paho.client.mqttv3.MqttClient;

import renranex.cloud.kit.mqtt.Messager;
import renranex.cloud.kit.mqtt.connect.IConnectionCallback;
import renranex.cloud.kit.mqtt.modle.ReceivedMessage;
import renranex.game.lib.core.log.Logger;
import renranex.game.lib.core.msg.MessageEvent;

/**
 * The cloud message channel over MQTT (type 2). connect() opens one connection to the broker; a joined
 * device's messages come on kp/DEVICE/down and the app's go to kp/DEVICE/up.
 */
public class MqttHelper extends MessageHelper implements IConnectionCallback {
    private Messager messager;
    private boolean opened;

    @Override
    public synchronized void connect() {
        if (messager == null) {
            // generateClientId gives a random id, so each new Messager appears to the broker as a
            // new client.
            messager = new Messager(app, MqttClient.generateClientId(), this);
        }
        if (!opened) {
            opened = true;
            messager.connect();
        }
    }

    @Override
    public void start(String deviceId) {
        // The device is set before connecting, so messages that arrive right after the subscribe
        // already pass the device check in received(); a null deviceId would give the topic
        // 'kp/null/down'.
        this.deviceId = deviceId;
        connect();
        // For device 'd1', the topic is 'kp/d1/down'.
        messager.subscribe("kp/" + deviceId + "/down");
    }

    @Override
    public void stop() {
        // Cleared first, so received() drops any messages that still arrive before the unsubscribe
        // takes effect.
        deviceId = null;
        if (messager != null) {
            messager.unsubscribe();
        }
    }

    @Override
    public synchronized void destory() {
        stop();
        if (messager != null) {
            messager.disconnect();
        }
        messager = null;
        opened = false;
    }

    @Override
    public void sendMessage(String type, int code, String errMsg, String data) {
        // Read once, so a concurrent stop cannot null it between the check and building the topic;
        // for example, device 'd1' publishes to 'kp/d1/up'.
        String device = deviceId;
        if (messager != null && device != null) {
            messager.publish("kp/" + device + "/up", envelope(type, code, errMsg, data));
        }
    }

    @Override
    public void onConnectSuccess() {
        event(MessageEvent.onConnect, null);
    }

    @Override
    public synchronized void onConnectFailure(String error) {
        // Cleared so that the next connect() tries again instead of doing nothing.
        opened = false;
        event(MessageEvent.onFailure, error);
    }

    @Override
    public void onDisconnectSuccess() {
        event(MessageEvent.onClose, null);
    }

    @Override
    public void onDisconnectFailure(String error) {
        event(MessageEvent.onFailure, error);
    }

    /** Also after the client reconnected by itself, which reports no connect. */
    @Override
    public void onSubscribeSuccess(String[] topics) {
        event(MessageEvent.onConnect, null);
    }

    @Override
    public void onSubscribeFailure(String[] topics, String error) {
        Logger.Error("Subscribe " + error);
    }

    @Override
    public void onPublishSuccess(String topic, String message) {
    }

    @Override
    public void onPublishFailure(String topic, String message, String error) {
        Logger.Error("Publish " + error);
    }

    @Override
    public void onMessageReceived(ReceivedMessage message) {
        // new String decodes the payload with the platform default charset, which is UTF-8 on
        // Android.
        received(new String(message.getMessage().getPayload()));
    }
}
