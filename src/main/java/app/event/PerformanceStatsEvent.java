/*
 * Carries a JSON statistics object under the event name "performanceStats".
 */
package app.event;

import org.json.JSONObject;

/**
 * callback for provides statistics about the connection.
 */
public class PerformanceStatsEvent extends EngineEvent {
    /**
     * The given object is stored as is, so later changes to it show through this event.
     */
    public final JSONObject stats;

    public PerformanceStatsEvent(JSONObject jsonObject) {
        super("performanceStats");
        this.stats = jsonObject;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PerformanceStatsEvent{");
        // The stats are printed under the key jsonObject.
        sb.append("jsonObject=").append(stats);
        sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
