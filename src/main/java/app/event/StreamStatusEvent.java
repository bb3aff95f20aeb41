/*
 * Holds one stats interval's receive-side figures as an immutable snapshot, fixed at construction
 * and named "streamStatus" through EngineEvent. toString turns them into a single log line.
 */
package app.event;

/**
 * callback for the received stream figures of one stats interval
 */
public class StreamStatusEvent extends EngineEvent {
    public final int receivedVideoBitRate;
    public final int receivedAudioBitRate;
    public final int decoderOutputFrameRate;
    public final int rendererOutputFrameRate;
    /**
     * The constructor takes the height before the width, but toString prints width x height, so
     * callers must pass the arguments in the declared order.
     */
    public final int receivedResolutionHeight;
    public final int receivedResolutionWidth;
    public final float videoLossRate;
    public final int stallCount;

    public StreamStatusEvent(int receivedVideoBitRate, int receivedAudioBitRate, int decoderOutputFrameRate,
                             int rendererOutputFrameRate, int receivedResolutionHeight, int receivedResolutionWidth,
                             float videoLossRate, int stallCount) {
        // The name passed here is the inherited name field that toString prints at the end.
        super("streamStatus");
        this.receivedVideoBitRate = receivedVideoBitRate;
        this.receivedAudioBitRate = receivedAudioBitRate;
        this.decoderOutputFrameRate = decoderOutputFrameRate;
        this.rendererOutputFrameRate = rendererOutputFrameRate;
        this.receivedResolutionHeight = receivedResolutionHeight;
        this.receivedResolutionWidth = receivedResolutionWidth;
        this.videoLossRate = videoLossRate;
        this.stallCount = stallCount;
    }

    @Override
    public String toString() {
        // The bit rates are labelled kbps, and fps prints the decoder rate, then the renderer
        // rate, for example "fps=30/28".
        return "StreamStatusEvent{video=" + receivedVideoBitRate + "kbps, audio=" + receivedAudioBitRate
                + "kbps, fps=" + decoderOutputFrameRate + "/" + rendererOutputFrameRate + ", size="
                + receivedResolutionWidth + "x" + receivedResolutionHeight + ", loss=" + videoLossRate
                + ", stalls=" + stallCount + ", name='" + name + "'}";
    }
}
