/*
 * Carries an engine error code and its text under the event name "coreError".
 */
package app.event;

/**
 * callback for error
 */
public class CoreErrorEvent extends EngineEvent {

    public final int code;
    public final String info;

    public CoreErrorEvent(int code, String info) {
        super("coreError");
        this.code = code;
        this.info = info;
    }

    @Override
    public String toString() {
        // Printed under the label CoreEngineErrorEvent, with info in quotes.
        final StringBuilder sb = new StringBuilder("CoreEngineErrorEvent{");
        sb.append("code=").append(code);
        sb.append(", info='").append(info).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
