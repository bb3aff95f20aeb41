package app.event;

/**
 * callback for Received an audio frame for the remote user for the first time
 */
public class FirstRemoteAudioFrameEvent extends EngineEvent {
    public final String uid;

    public FirstRemoteAudioFrameEvent(String uid) {
        super("firstRemoteAudioFrame");
        this.uid = uid;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FirstRemoteAudioFrameEvent{");
        sb.append("uid='").append(uid).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
