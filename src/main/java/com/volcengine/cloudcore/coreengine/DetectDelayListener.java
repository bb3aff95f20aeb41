package com.volcengine.cloudcore.coreengine;

import com.volcengine.cloudcore.bytertcengine.TouchDelayDetectProxy;
import com.volcengine.cloudcore.blockreport.BlockCountReport;

/**
 * Forwards delay results and feeds each srcFps into a BlockCountReport created on the first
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
    public void onDetectDelayResult(boolean success, long pipelineDelay, long downloadDelay, int fps, int srcFps) {
        if (engine.listener != null) {
            engine.listener.onDetectDelayResult(success, pipelineDelay, downloadDelay, fps, srcFps);
        }
        // the report is created lazily on the first result
        if (!initialized) {
            // Created once per listener and replaces any report already on the engine.
            engine.blockCountReport = BlockCountReport.create(engine);
            initialized = true;
        }
        // Recorded even when no listener is set.
        engine.blockCountReport.recordFrame(srcFps);
        if (engine.listener != null) {
            engine.listener.onVideoFrameUpdate();
        }
    }
}
