/*
 * Reports that the local user joined a channel, with the channel, the user id and the elapsed
 * value, under the event name "localJoinChannelSuccess".
 */
package app.event;

/**
 * callback for the current user has successfully joined the channel.
 */
public class LocalJoinChannelSuccessEvent extends EngineEvent {
    public final String channel;
    public final String uid;
    public final int elapsed;

    public LocalJoinChannelSuccessEvent(String channel, String uid, int elapsed) {
        super("localJoinChannelSuccess");
        this.channel = channel;
        this.uid = uid;
        this.elapsed = elapsed;
    }

    @Override
    public String toString() {
        // The printed label is LocalJoinChannelEvent, e.g. LocalJoinChannelEvent{channel='c',
        // uid='u1', elapsed=120, name='localJoinChannelSuccess'}.
        final StringBuilder sb = new StringBuilder("LocalJoinChannelEvent{");
        sb.append("channel='").append(channel).append('\'');
        sb.append(", uid='").append(uid).append('\'');
        sb.append(", elapsed=").append(elapsed);
        sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
