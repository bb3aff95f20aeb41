/*
 * Pairs an incoming Paho message with the topic it arrived on; the payload bytes stay inside the
 * MqttMessage.
 */
package renranex.cloud.kit.mqtt.modle;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class ReceivedMessage {
    private final String topic;
    private final MqttMessage message;

    public ReceivedMessage(String topic, MqttMessage message) {
        this.topic = topic;
        this.message = message;
    }

    public String getTopic() {
        return topic;
    }

    public MqttMessage getMessage() {
        return message;
    }
}
