package cloudstub;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Part of the stand-in cloud server (see CloudStub): the cloud message channel between the app and the
 * game on its cloud device. An MQTT broker (moquette) on port 1883, where the app publishes to
 * kp/DEVICE/up and subscribes to kp/DEVICE/down, and a WebSocket endpoint on port 8090. The streaming
 * SDK under the game-box SDK (com.mci.play) sends its transparent messages on mci/DEVICE/up and hears
 * mci/DEVICE/down. The stand-in cloud device answers each message by sending it back, after the network's
 * latency (CloudStub.setLatency, 0 unless a test sets it).
 */
class CloudChannel {
    static volatile long latency;
    private final Server broker = new Server();
    private final ScheduledExecutorService network = Executors.newSingleThreadScheduledExecutor();
    private MqttAsyncClient device;
    private WebSocketServer webSocket;

    void start() throws Exception {
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", "1883");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        broker.startServer(new MemoryConfig(config));
        device = new MqttAsyncClient("tcp://mqtt.cloudgame.example:1883", "cloud-device", new MemoryPersistence());
        device.connect().waitForCompletion();
        IMqttMessageListener echo = (topic, message) -> network.schedule(() ->
                device.publish(topic.substring(0, topic.length() - 2) + "down", message.getPayload(), 0, false), latency, TimeUnit.MILLISECONDS);
        device.subscribe("kp/+/up", 0, echo).waitForCompletion();
        device.subscribe("mci/+/up", 0, echo).waitForCompletion();
        CountDownLatch started = new CountDownLatch(1);
        webSocket = new WebSocketServer(new InetSocketAddress("127.0.0.1", 8090)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                conn.send(message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                started.countDown();
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        webSocket.setReuseAddr(true);
        webSocket.start();
        started.await();
    }
}
