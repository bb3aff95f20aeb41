/*
 * Signals a stream pause under the event name "streamPaused" and has no other data.
 */
package app.event;

/**
 * callback for the stream pauses
 */
public class StreamPausedEvent extends EngineEvent {
    public StreamPausedEvent() {
        super("streamPaused");
    }

    @Override
    public String toString() {
        // The printed label is StreamPauseEvent.
        final StringBuilder sb = new StringBuilder("StreamPauseEvent{");
        sb.append("name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
