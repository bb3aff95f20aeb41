/*
 * Signals a video frame update under the event name "videoFrameUpdate" and has no other data.
 */
package app.event;

/**
 * callback about observing video frames
 */
public class VideoFrameUpdateEvent extends EngineEvent {
    public VideoFrameUpdateEvent() {
        super("videoFrameUpdate");
    }

    @Override
    public String toString() {
        // Prints VideoFrameUpdateEvent{name='videoFrameUpdate'}.
        final StringBuilder sb = new StringBuilder("VideoFrameUpdateEvent{");
        sb.append("name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
