/*
 * Reports a remote user leaving, with the user id and a reason code, under the event name
 * "remoteOffline".
 */
package app.event;

/**
 * callback for other user has left the channel.
 */
public class RemoteOfflineEvent extends EngineEvent {
    public final String uid;
    public final int reason;

    public RemoteOfflineEvent(String uid, int reason) {
        super("remoteOffline");
        this.uid = uid;
        this.reason = reason;
    }

    @Override
    public String toString() {
        // The printed label is RemoteOffLineEvent, with a capital L.
        final StringBuilder sb = new StringBuilder("RemoteOffLineEvent{");
        sb.append("uid='").append(uid).append('\'');
        sb.append(", reason=").append(reason);
        sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
