/*
 * Signals a stream start under the event name "streamStarted" and has no other data.
 */
package app.event;

/**
 *  callback for the stream is starting
 */
public class StreamStartedEvent extends EngineEvent {
    public StreamStartedEvent() {
        super("streamStarted");
    }

    @Override
    public String toString() {
        // The printed label is StreamStartEvent.
        final StringBuilder sb = new StringBuilder("StreamStartEvent{");
        sb.append("name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
