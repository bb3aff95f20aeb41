/*
 * Signals a stream resume under the event name "streamResumed" and has no other data.
 */
package app.event;

/**
 * The stream is resumed
 */
public class StreamResumedEvent extends EngineEvent {
    public StreamResumedEvent() {
        super("streamResumed");
    }

    @Override
    public String toString() {
        // The printed label is StreamResumed, without Event.
        final StringBuilder sb = new StringBuilder("StreamResumed{");
        sb.append("name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
