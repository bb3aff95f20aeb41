/*
 * Turns SDK lifecycle, RTC, rendering, keyboard and performance signals into named MonitorEvent
 * records, each built by chaining metric, category and extra values and finished with report().
 * The expected order is init(), then reportSdkInitStart to load session fields into the shared
 * extras, then reportStart and reportPlayResult, whose timestamps later reports subtract. reset()
 * zeroes all three stored timestamps and empties the shared extras, so until init() runs again
 * every event_time equals the raw timestamp passed in. The generic reportCommon family lets
 * callers send arbitrary events with the same shared extras attached.
 */
package com.volcengine.androidcloud.common.log;

import androidx.collection.ArrayMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds monitoring events through MonitorEvent. All state is static and shared. Most event_time
 * metrics are offsets from init(). Cost metrics are offsets from reportStart or from a successful
 * reportPlayResult. sCommonExtra is appended to every event.
 */
public class MonitorHelper {

    private static final String TAG = "MonitorHelper";

    /**
     * Base for event_time offsets; it stays 0 until init() and after reset(), which makes
     * event_time equal the absolute timestamp.
     */
    private static long sInitStartTime = 0;

    /**
     * Set only by reportPlayResult when result is 0. reportFirstFrameFail and
     * reportFirstFrameTimeout measure cost from it, so without a prior success their cost equals
     * the raw timestamp.
     */
    private static long sPlaySuccessTime = 0;

    /**
     * reportStart 记录的开始时间
     */
    private static long sPlayTime = 0;

    /**
     * Shared extras, added last to each event built here. This HashMap is written by the add
     * methods and reportSdkInitStart, and is emptied only by reset().
     */
    private static final Map<String, Object> sCommonExtra = new HashMap<>();

    /**
     * Read only by joinRoomReport as its pod_id extra; reset() leaves it unchanged, and it is
     * separate from the pod_id stored in sCommonExtra.
     */
    public static String sPodId = "";

    /**
     * Stores the value in the shared extras, replacing any earlier value under the same key;
     * addExtraParams does exactly the same.
     */
    public static void addCommonExtra(String key, String value) {
        sCommonExtra.put(key, value);
    }

    public static void addExtraParams(String key, String value) {
        sCommonExtra.put(key, value);
    }

    /**
     * A 1080 by 1920 layout gives categories width 1080, height 1920 and width_height "1080x1920";
     * event_time is the offset from init().
     */
    public static void addRenderView2LayoutReport(long eventTime, int layoutWidth, int layoutHeight) {
        MonitorEvent.create("bytecp_add_render_view")
                .putMetric("event_time", eventTime - sInitStartTime)
                .putCategory("width", layoutWidth)
                .putCategory("height", layoutHeight)
                .putCategory("width_height", layoutWidth + "x" + layoutHeight)
                .putExtra("time_stamp", eventTime)
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * Carries no event_time metric; time_stamp comes from the clock at call time, and code and
     * level are sent as categories.
     */
    public static void byteRtcErrorReport(String level, int code) {
        MonitorEvent.create("bytecp_rtc_error")
                .putCategory("error", code)
                .putCategory("type", level)
                .putExtra("time_stamp", System.currentTimeMillis())
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * costTime is an end timestamp, not a duration: eventTime 1000 and costTime 1350 give cost
     * 350.
     */
    public static void engineInitReport(long eventTime, long costTime, int result, String message) {
        MonitorEvent.create("bytecp_engine_init")
                .putMetric("event_time", eventTime - sInitStartTime)
                .putMetric("cost", costTime - eventTime)
                .putCategory("result", result)
                .putExtra("message", message)
                .putExtra("time_stamp", eventTime)
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * cost is measured from reportStart, so reportStart(2000) followed by a first frame at 2600
     * gives cost 600; width and height go out as metrics, not categories.
     */
    public static void firstFrameArriveReport(long eventTime, int width, int height) {
        MonitorEvent.create("bytecp_first_frame")
                .putMetric("width", width)
                .putMetric("height", height)
                .putMetric("event_time", eventTime - sInitStartTime)
                .putMetric("cost", eventTime - sPlayTime)
                .putExtra("time_stamp", eventTime)
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * Sets the event_time base; with init at 1000, an event at 1450 reports event_time 450.
     */
    public static void init() {
        sInitStartTime = System.currentTimeMillis();
    }

    /**
     * pod_id comes from sPodId, not from an argument; the arguments come in userId, roomId order,
     * which joinRoomSuccessReport reverses.
     */
    public static void joinRoomReport(long eventTime, String userId, String roomId) {
        MonitorEvent.create("bytecp_join_room")
                .putMetric("event_time", eventTime - sInitStartTime)
                .putExtra("uid", userId)
                .putExtra("room_id", roomId)
                .putExtra("pod_id", sPodId)
                .putExtra("time_stamp", eventTime)
                .putAllExtra(sCommonExtra)
                .report();
    }

    public static void joinRoomSuccessReport(long eventTime, String roomId, String userId) {
        MonitorEvent.create("bytecp_join_room_success")
                .putMetric("event_time", eventTime - sInitStartTime)
                .putMetric("cost", eventTime - sPlayTime)
                .putExtra("room_id", roomId)
                .putExtra("user_id", userId)
                .putExtra("time_stamp", eventTime)
                .putAllExtra(sCommonExtra)
                .report();
    }

    public static void leaveRoomReport(long eventTime, String reason) {
        MonitorEvent.create("bytecp_leave_room")
                .putMetric("event_time", eventTime - sInitStartTime)
                .putExtra("reason", reason)
                .putExtra("time_stamp", eventTime)
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * Sends the same metrics as firstFrameArriveReport under a separate event name, with cost
     * again measured from reportStart.
     */
    public static void reCallFirstFrameArriveReport(long eventTime, int width, int height) {
        MonitorEvent.create("bytecp_re_call_first_frame")
                .putMetric("width", width)
                .putMetric("height", height)
                .putMetric("event_time", eventTime - sInitStartTime)
                .putMetric("cost", eventTime - sPlayTime)
                .putExtra("time_stamp", eventTime)
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * cost again runs from reportStart; the arguments come in roomId, userId order, matching
     * joinRoomSuccessReport.
     */
    public static void rejoinRoomReport(long eventTime, String roomId, String userId) {
        MonitorEvent.create("bytecp_rejoin_room")
                .putMetric("event_time", eventTime - sInitStartTime)
                .putMetric("cost", eventTime - sPlayTime)
                .putExtra("room_id", roomId)
                .putExtra("user_id", userId)
                .putExtra("time_stamp", eventTime)
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * cost is derived from reportStart's timestamp, while elapsed is passed through unchanged.
     */
    public static void remoteJoinReport(long eventTime, String uid, long elapsed) {
        MonitorEvent.create("bytecp_remote_join")
                .putMetric("event_time", eventTime - sInitStartTime)
                .putMetric("cost", eventTime - sPlayTime)
                .putMetric("elapsed", elapsed)
                .putExtra("uid", uid)
                .putExtra("time_stamp", eventTime)
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * reason goes out as a category; unlike remoteJoinReport there is no cost metric.
     */
    public static void remoteLeaveReport(long eventTime, String uid, int reason) {
        MonitorEvent.create("bytecp_remote_leave")
                .putMetric("event_time", eventTime - sInitStartTime)
                .putCategory("reason", reason)
                .putExtra("uid", uid)
                .putExtra("time_stamp", eventTime)
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * The remote uid goes out under the user_id extra key, not under uid as in remoteJoinReport.
     */
    public static void remoteSubscribeReport(long eventTime, String uid) {
        MonitorEvent.create("bytecp_remote_subscribe")
                .putMetric("event_time", eventTime - sInitStartTime)
                .putMetric("cost", eventTime - sPlayTime)
                .putExtra("user_id", uid)
                .putExtra("time_stamp", eventTime)
                .putAllExtra(sCommonExtra)
                .report();
    }

    public static void remoteUnSubscribeReport(long eventTime, String uid) {
        MonitorEvent.create("bytecp_remote_unsubscribe")
                .putMetric("event_time", eventTime - sInitStartTime)
                .putExtra("user_id", uid)
                .putExtra("time_stamp", eventTime)
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * Shortcut with no extras; reportCommon may rewrite the metric map in place.
     */
    public static void reportCommon(String eventName, Map<String, Object> category, Map<String, Object> metric) {
        reportCommon(eventName, category, metric, Collections.<String, Object>emptyMap());
    }

    public static void reportCommonCategory(String eventName, Map<String, Object> category) {
        reportCommon(eventName, category, Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
    }

    public static void reportCommonExtra(String eventName, Map<String, Object> extra) {
        reportCommon(eventName, Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap(), extra);
    }

    /**
     * Metric-only shortcut; if the metric map holds a Long event_time it must be mutable, because
     * reportCommon rewrites that entry.
     */
    public static void reportCommonMetric(String eventName, Map<String, Object> metric) {
        reportCommon(eventName, Collections.<String, Object>emptyMap(), metric, Collections.<String, Object>emptyMap());
    }

    /**
     * cost is taken as a ready-made duration; event_time and time_stamp each read the clock
     * separately, so they can differ by a millisecond.
     */
    public static void reportCreateEglBase14(int result, String message, long cost) {
        MonitorEvent.create("bytecp_create_egl")
                .putMetric("event_time", System.currentTimeMillis() - sInitStartTime)
                .putMetric("cost", cost)
                .putCategory("result", result)
                .putExtra("message", message)
                .putExtra("time_stamp", System.currentTimeMillis())
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * The state string goes out as a category; the event name lacks the bytecp_ prefix used by
     * most events here.
     */
    public static void reportDataChannelState(long eventTime, String dataChannelState) {
        MonitorEvent.create("data_channel_state")
                .putMetric("event_time", eventTime - sInitStartTime)
                .putCategory("state", dataChannelState)
                .putExtra("time_stamp", eventTime)
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * event_time uses the given eventTime, while time_stamp is the clock at call time rather than
     * eventTime.
     */
    public static void reportDestroy(long eventTime) {
        MonitorEvent.create("bytecp_sdk_destroy")
                .putMetric("event_time", eventTime - sInitStartTime)
                .putExtra("time_stamp", System.currentTimeMillis())
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * cost runs from the last successful play result, so a success at 5800 and a failure at 9800
     * give cost 4000; category goes out as the error category.
     */
    public static void reportFirstFrameFail(long eventTime, String category, String message) {
        MonitorEvent.create("bytecp_first_frame_failed")
                .putMetric("event_time", eventTime - sInitStartTime)
                .putMetric("cost", eventTime - sPlaySuccessTime)
                .putCategory("error", category)
                .putExtra("message", message)
                .putExtra("time_stamp", eventTime)
                .putAllExtra(sCommonExtra)
                .report();
    }

    public static void reportFirstFrameTimeout(long eventTime) {
        MonitorEvent.create("bytecp_first_frame_timeout")
                .putMetric("event_time", eventTime - sInitStartTime)
                .putMetric("cost", eventTime - sPlaySuccessTime)
                .putExtra("time_stamp", eventTime)
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * Parameter names differ from the reported keys: showRateOnSecond becomes fps, blockCycle
     * becomes interval_ms and position goes under the extra key "extra".
     */
    public static void reportFrameBlock(long eventTime, long blockDuration, long countPeriod,
                                        int blockCount, double showRateOnSecond,
                                        long blockCycle, String position) {
        MonitorEvent.create("bytecp_frame_block")
                .putMetric("event_time", eventTime - sInitStartTime)
                .putMetric("block_duration", blockDuration)
                .putMetric("block_count", blockCount)
                .putMetric("count_period", countPeriod)
                .putMetric("fps", showRateOnSecond)
                .putMetric("interval_ms", blockCycle)
                .putExtra("extra", position)
                .putExtra("time_stamp", System.currentTimeMillis())
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * The measured values go out as metrics and checkFrames and result as categories; event_time
     * is taken from the clock because no timestamp is passed.
     */
    public static void reportFrameDetectDelay(int result, long costTime, long delayTime,
                                              int checkFrames, int frameIndex, int intervalTime) {

        MonitorEvent.create("bytecp_detect_delay")
                .putMetric("event_time", System.currentTimeMillis() - sInitStartTime)
                .putMetric("frame_index", frameIndex)
                .putMetric("interval_ms", intervalTime)
                .putMetric("cost", costTime)
                .putMetric("delay", delayTime)
                .putCategory("check_frames", checkFrames)
                .putCategory("result", result)
                .putExtra("time_stamp", System.currentTimeMillis())
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * 上报键盘状态改变事件
     **/
    public static void reportIMEStateChange(boolean isShow) {
        // A shown keyboard reports state 1 and message "show"; a hidden one reports state 0 and
        // "close".
        MonitorEvent.create("bytecp_ime_state_change")
                .putMetric("event_time", System.currentTimeMillis() - sInitStartTime)
                .putCategory("state", isShow ? 1 : 0)
                .putExtra("message", isShow ? "show" : "close")
                .putExtra("time_stamp", System.currentTimeMillis())
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * 上报键盘展示结果
     **/
    public static void reportIMEStateChangeResult(int result, String message) {
        // result goes out as a category with the free-text message as an extra; event_time and
        // time_stamp both come from the clock.
        MonitorEvent.create("bytecp_ime_state_change_result")
                .putMetric("event_time", System.currentTimeMillis() - sInitStartTime)
                .putCategory("result", result)
                .putExtra("message", message)
                .putExtra("time_stamp", System.currentTimeMillis())
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * All four inputs go out as metrics, alongside a clock-based event_time.
     */
    public static void reportNetDetection(int checkSeq, int captureElapse,
                                          int yuvConvertElapse, int encodeElapse) {

        MonitorEvent.create("bytecp_net_detect")
                .putMetric("check_seq", checkSeq)
                .putMetric("capture_elapse", captureElapse)
                .putMetric("yuvconvert_elapse", yuvConvertElapse)
                .putMetric("encode_elapse", encodeElapse)
                .putMetric("event_time", System.currentTimeMillis() - sInitStartTime)
                .putExtra("time_stamp", System.currentTimeMillis())
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * Sends an event whose only metric is the placeholder normal_state, set to an empty string;
     * reportCommon adds time_stamp and the shared extras.
     */
    public static void reportOnlyEvent(String eventKey) {
        Map<String,Object> metric = new HashMap<>();
        metric.put("normal_state", "");
        reportCommon(eventKey, Collections.emptyMap(), metric,
                Collections.emptyMap());
    }

    /**
     * Pause and resume events carry only event_time and the given eventTime as time_stamp; no cost
     * is computed.
     */
    public static void reportPause(long eventTime) {
        MonitorEvent.create("bytecp_pause")
                .putMetric("event_time", eventTime - sInitStartTime)
                .putExtra("time_stamp", eventTime)
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * stats must be non-null because every getter is called on it; the event has no event_time,
     * only a clock-based time_stamp.
     */
    public static void reportPerformanceStats(PerformanceStats stats) {
        MonitorEvent.create("bytecp_performance_stats")
                .putMetric("audio_bitrate", stats.getAudioBitrate())
                .putMetric("audio_lost_rate", stats.getAudioLostRate())
                .putMetric("video_bitrate", stats.getVideoBitrate())
                .putMetric("video_lost_rate", stats.getVideoLostRate())
                .putMetric("decode_frame_rate", stats.getDecoderFrameRate())
                .putMetric("render_frame_rate", stats.getRendererFrameRate())
                .putMetric("video_stall_count", stats.getStallCount())
                .putMetric("video_stall_duration", stats.getStallDuration())
                .putMetric("recv_bytes", stats.getRecvByte())
                .putMetric("net_quality", stats.getNetQuality())
                .putMetric("data_channel_elapse", stats.getElapse())
                .putMetric("e2e_delay", stats.getE2eDelay())
                .putMetric("rtt", stats.getRtt())
                .putMetric("frozen_rate", stats.getFrozenRate())
                .putExtra("time_stamp", System.currentTimeMillis())
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * result 0 counts as success and records eventTime as sPlaySuccessTime before the event is
     * built. cost still runs from reportStart; for example, a start at 5000 and a result at 5800
     * give cost 800.
     */
    public static void reportPlayResult(long eventTime, int result, int playState, String message) {
        if (result == 0) {
            sPlaySuccessTime = eventTime;
        }
        MonitorEvent.create("bytecp_play_result")
                .putMetric("cost", eventTime - sPlayTime)
                .putMetric("event_time", eventTime - sInitStartTime)
                .putCategory("result", result)
                .putCategory("state", playState)
                .putExtra("message", message)
                .putExtra("time_stamp", eventTime)
                .putAllExtra(sCommonExtra)
                .report();
    }

    public static void reportResume(long eventTime) {
        MonitorEvent.create("bytecp_resume")
                .putMetric("event_time", eventTime - sInitStartTime)
                .putExtra("time_stamp", eventTime)
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * time_stamp is read from the clock, so it can differ from the eventTime used for event_time.
     */
    public static void reportSdkError(long eventTime, String category, String message) {
        MonitorEvent.create("bytecp_sdk_error")
                .putMetric("event_time", eventTime - sInitStartTime)
                .putCategory("error", category)
                .putExtra("message", message)
                .putExtra("time_stamp", System.currentTimeMillis())
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * cost and event_time are the same value, both measured from init(); init at 1000 and a result
     * at 1900 give 900 for each.
     */
    public static void reportSdkInitResult(long eventTime, int result, int playState, String message) {
        MonitorEvent.create("bytecp_sdk_init_result")
                .putMetric("cost", eventTime - sInitStartTime)
                .putMetric("event_time", eventTime - sInitStartTime)
                .putCategory("result", result)
                .putCategory("state", playState)
                .putExtra("message", message)
                .putExtra("time_stamp", eventTime)
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * Session fields are written into sCommonExtra before the event is built, so this event and
     * all later ones carry them until reset(); repeated calls replace earlier values key by key.
     */
    public static void reportSdkInitStart(long eventTime, String rtcAppId, String rtcSdkVersion,
                                          String roomId, String userId, String podId, String gameId,
                                          String roundId, String scene, int streamProfile,
                                          int screenWidth, int screenHeight, String sdkVersion,
                                          String OS, String deviceBrand, String osVersion) {
        sCommonExtra.put("user_id", userId);
        sCommonExtra.put("scene", scene);
        sCommonExtra.put("room_id", roomId);
        sCommonExtra.put("rtc_sdk_version", rtcSdkVersion);
        sCommonExtra.put("game_id", gameId);
        sCommonExtra.put("sdk_version", sdkVersion);
        sCommonExtra.put("pod_id", podId);
        sCommonExtra.put("rtc_app_id", rtcAppId);
        sCommonExtra.put("OS", OS);
        sCommonExtra.put("OS_brand", deviceBrand);
        sCommonExtra.put("OS_Version", osVersion);
        sCommonExtra.put("device_screen_width", screenWidth);
        sCommonExtra.put("device_screen_height", screenHeight);
        sCommonExtra.put("round_id", roundId);

        // event_time here is the raw eventTime, not an offset from init(), and no time_stamp extra
        // is added.
        MonitorEvent.create("bytecp_init_sdk_start")
                .putMetric("event_time", eventTime)
                .putMetric("video_stream_profile", streamProfile)
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * Records eventTime as the cost base for later play, join, subscribe and first-frame reports;
     * playState goes out as the sdk_state metric.
     */
    public static void reportStart(long eventTime, int playState) {
        sPlayTime = eventTime;
        MonitorEvent.create("event_start")
                .putMetric("event_time", eventTime - sInitStartTime)
                .putExtra("time_stamp", eventTime)
                .putMetric("sdk_state", playState)
                .putAllExtra(sCommonExtra)
                .report();
    }

    /**
     * sPodId is left as is; until init() and reportStart run again, event_time and cost values
     * equal raw timestamps.
     */
    public static void reset() {
        sInitStartTime = 0;
        sPlayTime = 0;
        sPlaySuccessTime = 0;
        sCommonExtra.clear();
    }

    /**
     * Interrupted and lost connection events share one shape: an event_time offset plus the given
     * eventTime as time_stamp.
     */
    public static void rtcConnectionInterruptedReport(long eventTime) {
        MonitorEvent.create("bytecp_rtc_connection_interrupted")
                .putMetric("event_time", eventTime - sInitStartTime)
                .putExtra("time_stamp", eventTime)
                .putAllExtra(sCommonExtra)
                .report();
    }

    public static void rtcConnectionLostReport(long eventTime) {
        MonitorEvent.create("bytecp_rtc_connection_lost")
                .putMetric("event_time", eventTime - sInitStartTime)
                .putExtra("time_stamp", eventTime)
                .putAllExtra(sCommonExtra)
                .report();
    }


    /**
     * Generic path behind the shortcut methods. It logs the inputs through AcLog.d, rebases a Long
     * event_time and merges a generated time_stamp with the caller's extras. It then reports with
     * the shared extras added last.
     */
    public static void reportCommon(String eventKey, Map<String, Object> category,
                                    Map<String, Object> metric, Map<String, Object> extra) {
        AcLog.d(TAG, eventKey + String.valueOf(category) + String.valueOf(metric) + String.valueOf(extra) + String.valueOf(sCommonExtra));
        // Only a Long event_time is rebased, and it is written back into the caller's map, so that
        // map must allow put. For example, 1450 with init at 1000 becomes 450, while an Integer
        // event_time passes through unchanged.
        Object o = metric.get("event_time");
        if (o instanceof Long) {
            metric.put("event_time", ((Long) o) - sInitStartTime);
        }
        Map<String, Object> map = new ArrayMap<>();
        // time_stamp goes in first, so a time_stamp key in the caller's extra replaces it.
        map.put("time_stamp", System.currentTimeMillis());
        map.putAll(extra);

        MonitorEvent.create(eventKey)
                .putAllCategory(category)
                .putAllMetric(metric)
                .putAllExtra(map)
                .putAllExtra(sCommonExtra)
                .report();
    }

}
