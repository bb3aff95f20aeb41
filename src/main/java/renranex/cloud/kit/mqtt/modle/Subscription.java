/*
 * Holds one topic and its QoS level for a subscription. Topic and QoS are fixed at construction,
 * while the client handle can be set later.
 */
package renranex.cloud.kit.mqtt.modle;

public class Subscription {
    private final String topic;
    private final int qos;
    private String clientHandle;

    public Subscription(String topic, int qos) {
        this.topic = topic;
        this.qos = qos;
    }

    public void setClientHandle(String clientHandle) {
        this.clientHandle = clientHandle;
    }

    public String getTopic() {
        return topic;
    }

    public int getQos() {
        return qos;
    }
}
