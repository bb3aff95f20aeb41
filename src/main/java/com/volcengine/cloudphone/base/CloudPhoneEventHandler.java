/*
 * Reacts to core-engine callbacks for a CloudPhoneView. It keeps the latest network delay from
 * delay probes. When the first remote video frame arrives, it binds the render view and asks the
 * view's handler to send a delay probe. It folds each performance-stats JSON into the view's
 * shared mPerformanceStats object. Stats of every type update that shared object, but the combined
 * snapshot goes to monitoring and to the view's play-event path at most once per second, timed
 * through the view's lastPerformanceStatsCallTime; only "stream" stats are also forwarded on their
 * own, as event 20.
 */
package com.volcengine.cloudphone.base;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.log.MonitorHelper;
import com.volcengine.androidcloud.common.model.CommonEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides three callbacks; every other callback keeps DefaultCoreEngineListener's behaviour.
 */
class CloudPhoneEventHandler extends DefaultCoreEngineListener {
    final CloudPhoneView view;
    private long detectDelay;

    CloudPhoneEventHandler(CloudPhoneView view) {
        this.view = view;
    }

    @Override
    public void onDetectDelayResult(boolean isSuccess, long stnDelay, long netDelay, int srcFps, int destFps) {
        // Only netDelay is kept, whatever isSuccess is. It stays 0 until the first probe result and
        // goes out with the next "stream" stats as detect_delay.
        this.detectDelay = netDelay;
    }

    @Override
    public void onFirstRemoteVideoFrame(String uid, int width, int height) {
        AcLog.i(view.TAG, "onFirstRemoteVideoFrame uid " + uid + " width " + width
                + " height " + height + " mRenderView " + view.mRenderView.toString());
        if (view.mCoreEngine != null) {
            // The render view is bound only when an engine exists; without one, only the probe
            // message below goes out.
            view.mCoreEngine.setupVideoView(view.mRenderView);
        }
        // Sent whether or not the engine was set up; the view's handler decides what
        // MSG_SEND_DETECT_DELAY_WITHOUT_TOUCH does.
        view.mHandler.sendEmptyMessage(CloudPhoneView.MSG_SEND_DETECT_DELAY_WITHOUT_TOUCH);
    }

    @Override
    public void onPerformanceStats(JSONObject jsonObject) {
        try {
            int stat_type;
            // Maps the type name to a small code. An unknown name gives -1, which updates no field
            // below but still reaches the once-per-second report. A missing stats_type throws
            // JSONException and skips the whole method.
            switch (jsonObject.getString("stats_type")) {
                case "rtc":
                    stat_type = 0;
                    break;
                case "stream":
                    stat_type = 1;
                    break;
                case "network":
                    stat_type = 2;
                    break;
                case "data_channel":
                    stat_type = 3;
                    break;
                default:
                    stat_type = -1;
                    break;
            }
            // Each case reads only its own type's keys. A missing key throws, which leaves fields
            // set earlier in the same case updated and skips the report.
            switch (stat_type) {
                case 0: {
                    view.mPerformanceStats.setAudioBitrate(jsonObject.getInt("rxAudioKBitRate"));
                    view.mPerformanceStats.setVideoBitrate(jsonObject.getInt("rxVideoKBitRate"));
                    view.mPerformanceStats.setRecvByte(jsonObject.getLong("rxBytes"));
                    break;
                }
                case 1: {
                    view.mPerformanceStats.setVideoLostRate(jsonObject.getDouble("videoLossRate"));
                    view.mPerformanceStats.setDecoderFrameRate(jsonObject.getInt("decoderOutputFrameRate"));
                    view.mPerformanceStats.setRendererFrameRate(jsonObject.getInt("rendererOutputFrameRate"));
                    view.mPerformanceStats.setStallCount(jsonObject.getInt("stallCount"));
                    view.mPerformanceStats.setStallDuration(jsonObject.getInt("stallDuration"));
                    // Written into the incoming object itself, so the JSON handed to onPlayEvent
                    // below carries the delay. It is written before audioLossRate is read, so the
                    // object is changed even if that read throws.
                    jsonObject.put("detect_delay", detectDelay);
                    //音频丢包率
                    view.mPerformanceStats.setAudioLostRate(jsonObject.getDouble("audioLossRate"));
                    view.onPlayEvent(20, jsonObject);
                    break;
                }
                case 3:
                    view.mPerformanceStats.setElapse(jsonObject.getLong("elapse"));
                    break;
                case 2: {
                    view.mPerformanceStats.setNetQualityLevel(jsonObject.getInt("rxQuality"));
                    break;
                }
            }
            long now = System.currentTimeMillis();
            // Example: stats arriving 400 ms and 900 ms after the last report only update fields,
            // and one at 1000 ms sends the snapshot and resets the timer. The report therefore
            // holds the newest value of every type seen so far. If lastPerformanceStatsCallTime is
            // 0, the first stats are reported at once.
            if (now - view.lastPerformanceStatsCallTime >= 1000) {
                view.lastPerformanceStatsCallTime = now;
                MonitorHelper.reportPerformanceStats(view.mPerformanceStats);
                view.onPlayEvent(CommonEvent.PERFORMANCE_STATS, view.mPerformanceStats.toJson());
                AcLog.v(view.TAG, "rtc_performance " + view.mPerformanceStats.toString());
            }
        } catch (JSONException e) {
            // Failures are only printed, and mPerformanceStats keeps any fields set before the
            // throw.
            e.printStackTrace();
        }
    }
}
