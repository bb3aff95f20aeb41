/*
 * Carries the new network type code under the event name "networkTypeChanged".
 */
package app.event;

/**
 * The network type changed
 */
public class NetworkTypeChangedEvent extends EngineEvent {
    public final int type;

    public NetworkTypeChangedEvent(int type) {
        super("networkTypeChanged");
        this.type = type;
    }

    @Override
    public String toString() {
        // The printed label is NetworkTypeChangeEvent, not the class name.
        final StringBuilder sb = new StringBuilder("NetworkTypeChangeEvent{");
        sb.append("type=").append(type);
        sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
