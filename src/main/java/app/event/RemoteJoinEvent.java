/*
 * Reports a remote user joining, with the user id and the elapsed value, under the event name
 * "remoteJoin".
 */
package app.event;

/**
 * callback for a remote user has joined the channel.
 */
public class RemoteJoinEvent extends EngineEvent {
    public final String uid;
    public final int elapsed;

    public RemoteJoinEvent(String uid, int elapsed) {
        super("remoteJoin");
        this.uid = uid;
        this.elapsed = elapsed;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RemoteJoinEvent{");
        // e.g. RemoteJoinEvent{uid='u2', elapsed=300, name='remoteJoin'}.
        sb.append("uid='").append(uid).append('\'');
        sb.append(", elapsed=").append(elapsed);
        sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
