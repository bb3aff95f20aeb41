/*
 * Carries a connection state code and the reason code for the change, under the event name
 * "connectionStateChanged".
 */
package app.event;

/**
 * callback for connection state change.
 */
public class ConnectionStateChangedEvent extends EngineEvent {
    public final int state;
    public final int reason;

    public ConnectionStateChangedEvent(int state, int reason) {
        super("connectionStateChanged");
        this.state = state;
        this.reason = reason;
    }

    @Override
    public String toString() {
        // The printed label is ConnectedStateChangeEvent, not the class name, so search logs by
        // that label.
        final StringBuilder sb = new StringBuilder("ConnectedStateChangeEvent{");
        sb.append("state=").append(state);
        sb.append(", reason=").append(reason);
        sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
