package renranex.cloud.kit.mqtt.connect;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import renranex.cloud.kit.mqtt.ConnConfig;
import renranex.cloud.kit.mqtt.modle.ReceivedMessage;
import renranex.cloud.kit.mqtt.modle.Subscription;
import renranex.cloud.kit.mqtt.service.MqttAndroidClient;
import renranex.cloud.kit.mqtt.service.MqttTraceHandler;
import renranex.cloud.kit.mqtt.utils.Logger;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * MQTT 连接 (一个连接包含：一个MQTT client，一个回调，待订阅的Subscription)
 */
public class Connection {
    /**
     * Also used by TraceHandler, which has no TAG of its own, so trace tags are logged as
     * "Connection.<tag>".
     */
    private static final String TAG = "Connection";

    /**
     * Default used by the two-argument publish.
     */
    private static final boolean DEFAULT_RETAIN = false;
    /**
     * Default used by the two-argument publish: QoS 0, at most once delivery.
     */
    private static final int DEFAULT_QOS = 0;

    /**
     * Set by the constructor and by updateConnection; read at each connect by getConnectionOptions
     * and getSSLSocketFactory, and by toString.
     */
    private ConnConfig connConfig = null;
    // 连接句斌
    private String clientHandle = null;
    // clientId
    private String clientId = null;
    // 连接状态
    private ConnectionStatus status = ConnectionStatus.NONE;
    // MQTT client
    private MqttAndroidClient client = null;
    // context
    private Context context = null;

    // subscribe topics
    private final Map<String, Subscription> subscriptions = new HashMap<>();
    // callback
    private WeakReference<IConnectionCallback> callbackRef = null;

    // MQTT 回调
    private MqttCallback mqttCallback;
    // trace 回调
    private TraceHandler traceHandler;

    // 用于生成句柄
    private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Length of the random prefix of the handle; with 36 symbols there are 36^8 possible prefixes.
     */
    private static final int ID_LENGTH = 8;
    /**
     * One java.util.Random shared by every Connection; it only makes handles differ.
     */
    private static final Random random = new Random();

    /**
     * NONE holds until the first connect; isConnected is true only for CONNECTED.
     */
    public enum ConnectionStatus {
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED,
        ERROR,
        NONE // 还没启动动作
    }

    /**
     * Stored in each MqttAction to pick which callback method an async result goes to.
     */
    public enum Action {
        CONNECT,
        DISCONNECT,
        SUBSCRIBE,
        PUBLISH
    }

    /**
     * 创建MQTT连接
     *
     * @param context
     * @param config
     * @param clientId
     * @return
     */
    public static Connection createConnection(Context context, renranex.cloud.kit.mqtt.ConnConfig config, String clientId) {
        // A null config is replaced by the default one, so connConfig is non-null for any
        // Connection built here.
        if (config == null) {
            config = renranex.cloud.kit.mqtt.ConnConfig.getDefault();
        }

        String host = config.getHost();
        int port = config.getPort();
        ConnConfig.ConnTls connTls = config.getConnTls();

        // 用于创建 clientHandle
        StringBuilder randomId = new StringBuilder(ID_LENGTH);
        // Draws 8 symbols independently from ALPHABET; the result is the first part of the handle,
        // giving "<8 symbols>-<host>-<clientId>".
        for (int i = 0; i < ID_LENGTH; i++) {
            randomId.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        // create clientHandle
        String clientHandle = randomId.toString() + "-" + host + "-" + clientId;
        String uri = null;
        // Only the scheme depends on TLS; the port is taken from config either way.
        if (connTls != null) {
            uri = "ssl://" + host + ":" + port;
        } else {
            uri = "tcp://" + host + ":" + port;
        }

        Logger.info(TAG, "create connection ");
        Logger.info(TAG, "clientId: " + clientId);
        Logger.info(TAG, "clientHandle: " + clientHandle);
        Logger.info(TAG, "config: " + config.toString());

        // The clientId is passed to the client unchecked.
        MqttAndroidClient client = new MqttAndroidClient(context, uri, clientId);

        // The constructor attaches the callback and trace handlers to this client.
        return new Connection(context, clientHandle, clientId, config, client);
    }

    /**
     * 更新连接
     * @param connConfig
     */
    public void updateConnection(renranex.cloud.kit.mqtt.ConnConfig connConfig) {
        // The scheme is chosen by the same rule as in createConnection.
        String uri = null;
        if (connConfig.getConnTls() != null) {
            uri = "ssl://" + connConfig.getHost() + ":" + connConfig.getPort();
        } else {
            uri = "tcp://" + connConfig.getHost() + ":" + connConfig.getPort();
        }

        this.connConfig = connConfig;
        // The old client is disconnected, without telling the callback, before it is replaced: left
        // connected it keeps delivering, and under the same clientId it and the new one push each
        // other off the broker. Status and stored subscriptions
        // are kept, so the next connect() uses the new address and connectComplete subscribes the
        // same topics again. A null connConfig throws here, before any field changes.
        try {
            if (this.client.isConnected()) this.client.disconnect(context, null);
        } catch (Exception e) {
            Logger.error(TAG, "disconnect err: " + e.getMessage(), e);
        }
        // The new client reuses the original context and clientId.
        this.client = new MqttAndroidClient(this.context, uri,clientId);

        // The same handler objects are attached again, so callbacks from the new client still
        // reach this Connection.
        this.client.setCallback(mqttCallback);
        this.client.setTraceCallback(traceHandler);
    }

    /**
     * 是否已经连接上
     * @return
     */
    public boolean isConnected() {
        // Reads the status field kept by the callbacks, not client.isConnected(), so it reflects
        // the last recorded event.
        return status == ConnectionStatus.CONNECTED;
    }

    /**
     * 更新连接状态
     * @param connectionStatus
     */
    public void changeConnectionStatus(ConnectionStatus connectionStatus) {
        // Any transition is accepted; nothing checks the previous value.
        status = connectionStatus;
        Logger.info(TAG, "changeConnectionStatus: " + connectionStatus);
    }

    /**
     * 连接MQTT 服务器
     */
    public void connect() {
        Logger.info(TAG, "connect");
        try {
            // set status
            changeConnectionStatus(ConnectionStatus.CONNECTING);
            // get options
            MqttAction mqttAction = new MqttAction(this, Action.CONNECT);
            // Options are rebuilt from connConfig on every connect, so a config passed to
            // updateConnection applies to the next connect.
            MqttConnectOptions connectionOptions = getConnectionOptions();
            // connect
            client.connect(connectionOptions, context, mqttAction);

        } catch (Exception e) {
            // Only exceptions thrown while starting the call land here and get the fixed code
            // text; failures reported later by the client arrive through MqttAction.onFailure with
            // the exception text.
            Logger.error(TAG, "connect err: " + e.getMessage(), e);

            if (getCallback() != null) {
                getCallback().onConnectFailure("connect error! code 9001");
            }
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        Logger.info(TAG, "disconnect");
        try {
            // In any other status the call does nothing and no callback fires.
            if (status == ConnectionStatus.CONNECTING || status == ConnectionStatus.CONNECTED) {
                // unsubscribe runs before the disconnect starts and empties the store, so a later
                // connect does not subscribe those topics again.
                changeConnectionStatus(ConnectionStatus.DISCONNECTING);
                // 取消所有订阅
                unsubscribe();
                // 断开连接
                client.disconnect(context, new MqttAction(this, Action.DISCONNECT));
            }

        } catch (Exception e) {
            Logger.error(TAG, "disconnect err: " + e.getMessage(), e);
            if (getCallback() != null) {
                getCallback().onDisconnectFailure("disconnect error! code 9002");
            }
        }
    }

    /**
     * 发布消息
     *
     * @param topic   目标话题
     * @param message 需要传输的具体内容
     */
    public void publish(String topic, String message) {
        try {
            // default value
            publish(topic, message, DEFAULT_QOS, DEFAULT_RETAIN);
        } catch (Exception e) {
            Logger.error(TAG, "publish err: " + e.getMessage(), e);
            if (getCallback() != null) {
                getCallback().onPublishFailure(topic, message, "publish error! code 9003");
            }
        }
    }

    /**
     * 发布消息
     *
     * @param topic     目标话题
     * @param message   需要传输的具体内容
     * @param qos       qos
     * @param retained  retain
     */
    public void publish(String topic, String message, int qos, boolean retained) {
        Logger.info(TAG, "publish");

        try {
            // MQTT
            MqttAction mqttAction = new MqttAction(this, Action.PUBLISH, topic, message);
            // publish
            client.publish(topic, message.getBytes(), qos, retained, null, mqttAction);

        } catch (Exception e) {
            Logger.error(TAG, "publish err: " + e.getMessage(), e);
            if (getCallback() != null) {
                getCallback().onPublishFailure(topic, message, "publish error! code 9004");
            }
        }
    }

    /**
     * 订阅消息
     *
     * @param subscriptions
     */
    public void subscribe(ArrayList<Subscription> subscriptions) {
        Logger.info(TAG, "subscribe");

        // A null or empty list returns without any callback.
        if (subscriptions == null || subscriptions.size() <= 0)
            return;
        String[] topicsParam = null;
        try {
            ArrayList<String> topicArray = new ArrayList<>();
            ArrayList<Integer> qosArray = new ArrayList<>();

            // 添加到 subscriptions map
            for (Subscription subscription : subscriptions) {
                // The store is keyed by topic, so a repeated topic replaces the earlier entry,
                // while both entries still go into topicArray; e.g. "a" at QoS 0 then "a" at QoS 1
                // stores only the QoS 1 entry but sends "a" twice.
                subscription.setClientHandle(this.clientHandle); // 设置所属 clientHandle
                this.subscriptions.put(subscription.getTopic(), subscription);
                topicArray.add(subscription.getTopic());
                qosArray.add(subscription.getQos());
            }
            Logger.info(TAG, "subscribe size: " + topicArray.size());

            // 开始订阅流程
            if (client != null && client.isConnected() && topicArray.size() > 0) {
                topicsParam = new String[topicArray.size()];
                int[] qosParam = new int[topicArray.size()];

                for (int i = 0; i < topicArray.size(); i++) {
                    topicsParam[i] = topicArray.get(i);
                    qosParam[i] = qosArray.get(i);
                }
                Logger.info(TAG, "subscribe  " + topicsParam);
                // subscribe
                MqttAction mqttAction = new MqttAction(this, Action.SUBSCRIBE, topicsParam);
                client.subscribe(topicsParam, qosParam, null, mqttAction);
            }

        } catch (Exception e) {
            Logger.error(TAG, "subscribe err: " + e.getMessage(), e);
            if (getCallback() != null) {
                // topicsParam is still null if the exception came before the arrays were built.
                getCallback().onSubscribeFailure(topicsParam, "publish error! code 9004");
            }
        }
    }

    /**
     * 取消订阅
     */
    public void unsubscribe() {
        Logger.info(TAG, "unsubscribe");
        try {
            // Works on a copy of the store's values, so the store can be cleared afterwards
            // without affecting the loop.
            ArrayList<Subscription> subscriptions = getSubscriptions();
            if (subscriptions == null || subscriptions.size() <= 0) {
                return;
            }
            String[] topicsParam = new String[subscriptions.size()];

            for (int i = 0; i < subscriptions.size(); i++) {
                topicsParam[i] = subscriptions.get(i).getTopic();
            }
            // unsubscribe
            client.unsubscribe(topicsParam);

            // Cleared only after unsubscribe returns; if it throws, the store is kept and those
            // topics are subscribed again on the next connectComplete.
            this.subscriptions.clear();

        } catch (Exception e) {
            Logger.error(TAG, "unsubscribe err: " + e.getMessage(), e);
        }
    }

    /**
     * 输出 Connection 状态信息
     *
     * @return
     */
    @Override
    public String toString() {
        // Gives "<clientId>\n <status phrase> <host>", with the host taken from the current
        // config.
        StringBuffer result = new StringBuffer();
        result.append(clientId).append("\n ");
        switch (status) {
            case CONNECTED:
                result.append("Connected to");
                break;
            case DISCONNECTED:
                result.append("Disconnected from");
                break;
            case NONE:
                result.append("Unknown connection status to");
                break;
            case CONNECTING:
                result.append("Connecting to");
                break;
            case DISCONNECTING:
                result.append("Disconnecting from");
                break;
            case ERROR:
                result.append("An error occurred connecting to");
                break;
        }
        result.append(" ").append(connConfig.getHost());
        return result.toString();
    }

    /**
     * 判断连接是否一致
     *
     * @param other 对方
     * @return 是否一致
     */
    @Override
    public boolean equals(Object other) {
        // Equality rests only on the handle; because the handle has a random prefix, two
        // Connections made separately for the same clientId and host are not equal.
        if (!(other instanceof Connection)) {
            return false;
        }
        Connection otherConnection = ((Connection) other);
        return clientHandle.equals(otherConnection.clientHandle);
    }

    /**
     * 返回句柄
     * @return
     */
    public String handle() {
        return clientHandle;
    }

    /**
     * 获取clientId
     * @return
     */
    public String getId() {
        return clientId;
    }

    /**
     * 设置回调（重复设置会删除上一次的回调，保证只有一个回调，不要随便设置）
     *
     * @param callback
     */
    public void setCallback(IConnectionCallback callback) {
        // A null callback is ignored, so the one already set stays.
        if (callback == null)
            return;

        // 删除已经设置好的列表
        if (callbackRef != null) {
            // Drops the old reference so only the new callback receives events.
            callbackRef.clear();
        }
        // Held weakly: the caller must keep its own strong reference, or the callback may be
        // collected and events are then dropped without notice.
        callbackRef = new WeakReference<IConnectionCallback>(callback);
    }

    /**
     * 获取回调
     * @return
     */
    public IConnectionCallback getCallback() {
        // Returns null when no callback was set or when it has been collected.
        if (callbackRef != null && callbackRef.get() != null)
            return callbackRef.get();
        return null;
    }

    /**
     * 获取待订阅列表
     * @return
     */
    public ArrayList<Subscription> getSubscriptions() {
        // Returns a new list each call, in HashMap iteration order, not insertion order.
        ArrayList<Subscription> subscriptions = new ArrayList<>();
        subscriptions.addAll(this.subscriptions.values());
        return subscriptions;
    }

    /**
     * 生成MQTT 连接参数
     *
     * @return option
     */
    private MqttConnectOptions getConnectionOptions() {
        // Every option comes from connConfig.getConnOpt(), read again on each access.
        final MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setCleanSession(connConfig.getConnOpt().cleansession);
        mqttConnectOptions.setConnectionTimeout(connConfig.getConnOpt().timeout);
        mqttConnectOptions.setKeepAliveInterval(connConfig.getConnOpt().keepalive);
        // With automatic reconnect, the client reports each reconnect through connectComplete,
        // which subscribes the stored topics again.
        mqttConnectOptions.setAutomaticReconnect(connConfig.getConnOpt().autoreconnect);

        /* Set authentication options if present */
        if (connConfig.getConnOpt().user != null) {
            // A blank or whitespace-only user name is skipped; a non-blank one is set untrimmed,
            // e.g. " u " stays " u ".
            if (!"".equals(connConfig.getConnOpt().user.trim()))
                mqttConnectOptions.setUserName(connConfig.getConnOpt().user);
        }

        if (connConfig.getConnOpt().psw != null) {
            // Same rule as the user name: blank is skipped, otherwise the untrimmed text is set.
            if (!"".equals(connConfig.getConnOpt().psw.trim()))
                mqttConnectOptions.setPassword(connConfig.getConnOpt().psw.toCharArray());
        }

        /* Set SSL properties if present */
        if (connConfig.getConnTls() != null) {
            // Built anew at each connect; if building fails, the null result is passed on as-is.
            mqttConnectOptions.setSocketFactory(getSSLSocketFactory(context));
        }

        return mqttConnectOptions;
    }

    /**
     * 使能 TLS 证书
     *
     * @param context
     * @return
     */
    private SSLSocketFactory getSSLSocketFactory(final Context context) {
        // Without TLS settings no streams are opened and null is returned.
        if (connConfig != null && connConfig.getConnTls() != null) {
            InputStream clientInput = null;
            InputStream caInput = null;

            SSLSocketFactory sslSocketFactory = null;
            try {
                // The client key store is loaded with the cert password, and the same password
                // unlocks its keys and loads the CA store.
                clientInput = connConfig.getConnTls().readClient(context);
                KeyStore keyStore = KeyStore.getInstance(connConfig.getConnTls().getType());
                char[] pwd = connConfig.getConnTls().getCertPsw().toCharArray();
                keyStore.load(clientInput, pwd);
                // init keyManager
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(connConfig.getConnTls().getAlgorithm());
                keyManagerFactory.init(keyStore, connConfig.getConnTls().getCertPsw().toCharArray());

                caInput = connConfig.getConnTls().readCa(context);
                // The CA store uses the same store type, and the trust manager the same algorithm,
                // as the client keys.
                KeyStore caStore = KeyStore.getInstance(connConfig.getConnTls().getType());
                caStore.load(caInput, connConfig.getConnTls().getCertPsw().toCharArray());
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(connConfig.getConnTls().getAlgorithm());
                trustManagerFactory.init(caStore);

                // A null third argument to init lets SSLContext use its default source of
                // randomness.
                SSLContext sslContext = SSLContext.getInstance(connConfig.getConnTls().getProtocol());
                sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);

                sslSocketFactory = sslContext.getSocketFactory();
            } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException | KeyManagementException | UnrecoverableKeyException e) {
                Logger.error(TAG, e.getMessage(), e);
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage(), e);
            } finally {
                if (clientInput != null) {
                    try {
                        clientInput.close();
                    } catch (Exception ignored) {
                    }
                }
                if (caInput != null) {
                    try {
                        caInput.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return sslSocketFactory;
        }
        Logger.error(TAG, "getSSLSocketFactory return null");
        return null;
    }

    /**
     * 构建Connection
     * @param context
     * @param clientHandle
     * @param clientId
     * @param connConfig
     * @param client
     */
    private Connection(Context context, String clientHandle, String clientId, renranex.cloud.kit.mqtt.ConnConfig connConfig, MqttAndroidClient client) {
        // Reached only through createConnection.
        this.clientHandle = clientHandle;
        this.clientId = clientId;
        this.connConfig = connConfig;
        this.context = context;
        this.client = client;

        // Created once per Connection and attached again by updateConnection to each new client.
        this.mqttCallback = new MqttCallbackHandler(this);
        this.traceHandler = new TraceHandler();
        this.client.setCallback(this.mqttCallback);
        this.client.setTraceCallback(this.traceHandler);
    }

    /**
     * MQTT callback
     */
    static class MqttCallbackHandler implements MqttCallback, MqttCallbackExtended {

        private static final String TAG = "Connection.MqttCallbackHandler";
        /**
         * Weak, so the handler held by the client does not keep the Connection reachable; once it
         * is collected, events are only logged.
         */
        private WeakReference<Connection> connRef = null;

        public MqttCallbackHandler(Connection connection) {
            connRef = new WeakReference<Connection>(connection);
        }

        @Override
        public void connectionLost(Throwable cause) {
            // A lost connection sets DISCONNECTED and calls onDisconnectSuccess, the same method
            // used for an asked disconnect.
            Logger.info(TAG, "Connection Lost: " + (cause != null ? cause.getMessage() : "unknow"));
            if (connRef != null && connRef.get() != null) {
                connRef.get().changeConnectionStatus(ConnectionStatus.DISCONNECTED);
                // 断开连接
                IConnectionCallback callback = connRef.get().getCallback();
                if (callback != null) {
                    callback.onDisconnectSuccess();
                }
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            // The payload is decoded with the default charset just for this log line.
            Logger.info(TAG, "Received message "
                    + new String(message.getPayload()) + "\n Topic:" + topic
                    + ";qos:" + message.getQos() + ";retained:"
                    + message.isRetained());

            if (connRef != null && connRef.get() != null) {
                IConnectionCallback callback = connRef.get().getCallback();
                if (callback != null) {
                    // Messages are forwarded whatever the status; the callback gets topic and
                    // message wrapped in ReceivedMessage.
                    callback.onMessageReceived(new ReceivedMessage(topic, message));
                }
            }
        }


        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            // Only logged; publish outcomes reach the callback through MqttAction instead.
            Logger.info(TAG, "Delivery Complete ");
        }


        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            // Runs for the first connect and for each reconnect; the reconnect flag is only
            // logged.
            Logger.info(TAG, "Connect Complete reconnect: " + reconnect + ", serverURI: " + serverURI);
            if (connRef != null && connRef.get() != null) {
                // CONNECTED is set here, not in MqttAction.onSuccess, which only forwards the
                // result.
                connRef.get().changeConnectionStatus(ConnectionStatus.CONNECTED);
                // 连接成功后，进行订阅流程
                connRef.get().subscribe(connRef.get().getSubscriptions());
            }
        }
    }

    /**
     * MqttAndroidClient 的行为回调
     */
    static class MqttAction implements IMqttActionListener {

        private static final String TAG = "Connection.MqttAction";
        // 弱引用，Connection
        private WeakReference<Connection> connRef;
        /**
         * Fixed at creation; args is empty for CONNECT and DISCONNECT, the topic array for
         * SUBSCRIBE, and {topic, message} for PUBLISH.
         */
        private final Action action;
        private String[] args;

        public MqttAction(Connection connection, Action action, String... args) {
            connRef = new WeakReference<>(connection);// set conn
            this.args = args; // set args
            this.action = action;
        }

        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Logger.info(TAG, "on success " + this.action);
            if (connRef != null && connRef.get() != null) {
                Connection connection = connRef.get();
                // connectionLost does not come after an asked disconnect, so it ends here.
                if (action == Action.DISCONNECT) connection.changeConnectionStatus(ConnectionStatus.DISCONNECTED);
                IConnectionCallback callback = connection.getCallback();
                if (callback != null) {
                    switch (action) {
                        case CONNECT:
                            callback.onConnectSuccess();
                            break;
                        case DISCONNECT:
                            callback.onDisconnectSuccess();
                            break;
                        case SUBSCRIBE:
                            callback.onSubscribeSuccess(args);
                            break;
                        case PUBLISH:
                            // Relies on PUBLISH actions having been built with exactly topic and
                            // message.
                            callback.onPublishSuccess(args[0], args[1]); // refer to {@link #publish(String, String, int, boolean)}
                            break;
                        default:
                            break;
                    }
                }

            } else {
                Logger.error(TAG, "on success return ref null");
            }
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            // Only the exception message is logged; the callback gets exception.toString(), which
            // also names the class.
            String errMsg = "on failure err: " + (exception != null ? exception.getMessage() : "null");
            Logger.error(TAG, errMsg);

            // No status is changed on failure; the value set by connect() or disconnect() stays.
            if (connRef != null && connRef.get() != null) {
                Connection connection = connRef.get();
                String error = exception != null ? exception.toString() : "unknow";
                IConnectionCallback callback = connection.getCallback();
                if (callback != null) {
                    switch (action) {
                        case CONNECT:
                            callback.onConnectFailure(error);
                            break;
                        case DISCONNECT:
                            callback.onDisconnectFailure(error);
                            break;
                        case SUBSCRIBE:
                            callback.onSubscribeFailure(args, error);
                            break;
                        case PUBLISH:
                            // Uses the same two-entry args as the PUBLISH branch of onSuccess.
                            callback.onPublishFailure(args[0], args[1], error);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                Logger.error(TAG, "on failure return ref null");
            }
        }
    }

    /**
     * Stateless; forwards client trace output to Logger, debug to info and errors to error.
     */
    static class TraceHandler implements MqttTraceHandler {

        public TraceHandler() {

        }

        @Override
        public void traceDebug(String tag, String message) {
            Logger.info(TAG + "." + tag, message);
        }

        @Override
        public void traceError(String tag, String message) {
            Logger.error(TAG + "." + tag, message);
        }

        @Override
        public void traceException(String tag, String message, Exception e) {
            Logger.error(TAG + "." + tag, message, e);
        }
    }
}
