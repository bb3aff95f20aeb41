package com.mci.play;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.util.function.BiConsumer;

/**
 * Part of the streaming SDK stand-in (see PlaySdkManager): the transparent-message line to the game on
 * the cloud device, through the cloud message broker that the device token names. The phone publishes
 * {from, content} to mci/PAD/up and hears the device on mci/PAD/down.
 */
class CloudDeviceChannel {
    private MqttClient client;
    private String topic;

    /** Connects at once (blocking); without a broker, or when it can't be reached, send() refuses. */
    CloudDeviceChannel(String broker, String padCode, BiConsumer<String, String> received) {
        try {
            topic = "mci/" + padCode + "/";
            client = new MqttClient(broker, "mci-" + padCode + "-" + System.nanoTime(), new MemoryPersistence());
            client.connect();
            client.subscribe(topic + "down", (t, message) -> {
                JSONObject msg = new JSONObject(new String(message.getPayload(), "UTF-8"));
                received.accept(msg.optString("from"), msg.optString("content"));
            });
        } catch (Exception e) {
            client = null;
        }
    }

    boolean send(String from, String content) {
        try {
            String msg = new JSONObject().put("from", from).put("content", content).toString();
            client.publish(topic + "up", msg.getBytes("UTF-8"), 0, false);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Only disconnects: a close() while the client's reader thread still runs makes that thread throw. */
    void close() {
        try {
            client.disconnect(0);
        } catch (Exception ignored) {
        }
    }
}
