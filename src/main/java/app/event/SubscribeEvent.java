/*
 * Reports a video stream subscription for a user id, with a flag for whether it was a reconnect,
 * under the event name "subscribe".
 */
package app.event;

/**
 * callback for the video stream subscription succeeding or being restored
 */
public class SubscribeEvent extends EngineEvent {
    public final String uid;
    public final boolean reconnect;

    public SubscribeEvent(String uid, boolean reconnect) {
        super("subscribe");
        this.uid = uid;
        this.reconnect = reconnect;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SubscribeEvent{");
        sb.append("uid='").append(uid).append('\'');
        // The flag is printed as isReConnect.
        sb.append(", isReConnect=").append(reconnect);
        sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
