/*
 * Wraps one Connection behind connect, subscribe and publish and their reverses. The constructor
 * creates the connection and registers the callback before any other call, so events from
 * connect() already reach the callback.
 */
package renranex.cloud.kit.mqtt;

import android.content.Context;

import java.util.ArrayList;

import renranex.cloud.kit.mqtt.connect.Connection;
import renranex.cloud.kit.mqtt.connect.IConnectionCallback;
import renranex.cloud.kit.mqtt.modle.Subscription;

/**
 * The MQTT kit's entry: one Connection to the default broker (ConnConfig) under a client id, with
 * topics subscribed and messages published through it. Results go to the callback, which the caller
 * must keep (the Connection holds it weakly).
 */
public class Messager {
    private final Connection connection;

    public Messager(Context context, String clientId, IConnectionCallback callback) {
        // Every Messager uses the default broker config; only the client id differs between
        // instances.
        connection = Connection.createConnection(context, ConnConfig.getDefault(), clientId);
        connection.setCallback(callback);
    }

    public void connect() {
        connection.connect();
    }

    public void disconnect() {
        connection.disconnect();
    }

    public void subscribe(String topic) {
        ArrayList<Subscription> subscriptions = new ArrayList<>();
        // Each topic is subscribed on its own at QoS 0, so its messages are delivered at most
        // once.
        subscriptions.add(new Subscription(topic, 0));
        connection.subscribe(subscriptions);
    }

    public void unsubscribe() {
        connection.unsubscribe();
    }

    public void publish(String topic, String message) {
        connection.publish(topic, message);
    }
}
