package renranex.cloud.kit.mqtt.connect;

import renranex.cloud.kit.mqtt.modle.ReceivedMessage;

/**
 * MQTT 连接回调
 */
public interface IConnectionCallback {

    /**
     * mqtt connect success
     */
    void onConnectSuccess();

    /**
     * mqtt connect failure
     * @param error errorMsg
     */
    void onConnectFailure(final String error);

    /**
     * mqtt disconnect success
     */
    void onDisconnectSuccess();

    /**
     * mqtt disconnect failure
     * @param error errorMsg
     */
    void onDisconnectFailure(final String error);

    /**
     * mqtt subscribe success
     * @param topics
     */
    void onSubscribeSuccess(final String[] topics);

    /**
     * mqtt subscribe failure
     * @param topics
     * @param error errorMsg
     */
    void onSubscribeFailure(final String[] topics, final String error);

    /**
     * mqtt publish success
     * @param topic
     * @param message
     */
    void onPublishSuccess(String topic, String message);

    /**
     * mqtt publish failure
     * @param topic
     * @param message
     * @param error errorMsg
     */
    void onPublishFailure(String topic, String message, final String error);

    /**
     * messageArrived
     * @param message receivedMessage
     */
    void onMessageReceived(final ReceivedMessage message);

}
