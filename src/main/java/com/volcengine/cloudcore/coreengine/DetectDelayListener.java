package com.volcengine.cloudcore.coreengine;

import com.volcengine.cloudcore.bytertcengine.TouchDelayDetectProxy;
import com.volcengine.cloudcore.blockreport.BlockCountReport;

/**
 * Forwards delay results and feeds each interval into a BlockCountReport created on the first
 * result.
 */
class DetectDelayListener implements TouchDelayDetectProxy.DetectDelayListener {
    final ByteRtcEngine engine;
    private boolean initialized;

    DetectDelayListener(ByteRtcEngine engine) {
        this.engine = engine;
        this.initialized = false;
    }

    @Override
    public void onDetectDelayResult(boolean success, long cost, long delay, int frameIndex, int interval) {
        if (engine.listener != null) {
            engine.listener.onDetectDelayResult(success, cost, delay, frameIndex, interval);
        }
        // the report is created lazily on the first result
        if (!initialized) {
            // Created once per listener and replaces any report already on the engine.
            engine.blockCountReport = BlockCountReport.create(engine);
            initialized = true;
        }
        // Recorded even when no listener is set.
        engine.blockCountReport.recordFrame(interval);
        if (engine.listener != null) {
            engine.listener.onVideoFrameUpdate();
        }
    }
}
