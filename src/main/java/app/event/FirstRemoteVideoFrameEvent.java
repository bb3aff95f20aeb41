/*
 * Reports the first video frame received from a remote user, with that user's id and the frame's
 * width and height, under the event name "firstRemoteVideoFrame".
 */
package app.event;

/**
 * callback for Received an video frame for the remote user for the first time
 */
public class FirstRemoteVideoFrameEvent extends EngineEvent {
    public final String uid;
    public final int width;
    public final int height;

    public FirstRemoteVideoFrameEvent(String uid, int width, int height) {
        super("firstRemoteVideoFrame");
        this.uid = uid;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FirstRemoteVideoFrameEvent{");
        // Only uid is quoted, e.g. FirstRemoteVideoFrameEvent{uid='u1', width=720, height=1280,
        // name='firstRemoteVideoFrame'}.
        sb.append("uid='").append(uid).append('\'');
        sb.append(", width=").append(width);
        sb.append(", height=").append(height);
        sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
