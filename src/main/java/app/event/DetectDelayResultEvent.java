/*
 * Holds one delay detection outcome under the event name "detectDelayResult": a success flag, cost
 * and delay as longs, a frame index and an interval count.
 */
package app.event;

/**
 * callback for The detection result
 */
public class DetectDelayResultEvent extends EngineEvent {
    public final boolean success;
    public final long cost;
    public final long delay;
    public final int frameIndex;
    public final int intervals;

    public DetectDelayResultEvent(boolean success, long cost, long delay, int frameIndex, int intervals) {
        super("detectDelayResult");
        this.success = success;
        this.cost = cost;
        this.delay = delay;
        this.frameIndex = frameIndex;
        this.intervals = intervals;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DetectDelayResultEvent{");
        // The flag is printed as isSuccess, e.g. DetectDelayResultEvent{isSuccess=true, cost=5,
        // delay=40, frameIndex=3, intervals=2, name='detectDelayResult'}.
        sb.append("isSuccess=").append(success);
        sb.append(", cost=").append(cost);
        sb.append(", delay=").append(delay);
        sb.append(", frameIndex=").append(frameIndex);
        sb.append(", intervals=").append(intervals);
        sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
