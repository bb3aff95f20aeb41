/*
 * Delivers RTC engine events to registered IEngineListener objects on the main thread. post and
 * dispatchAll queue dispatch on a main-looper Handler, and dispatch runs the callback once for
 * each listener. Stream statistics go through a Joiner built from two functions: toStreamStats
 * merges one video-stats value and one rtc-stats value into a StreamStats, and notifyStreamStats
 * broadcasts the result. toStreamInfo, toSubscribeInfo and toUserInfo convert engine values into
 * listener-facing types. release drops pending deliveries and listeners, and the single instance
 * comes from the Holder class.
 */
package app.rtc.engine;

import android.os.Handler;
import android.os.Looper;

import com.ss.bytertc.engine.RTCStream;
import com.ss.bytertc.engine.SubscribeConfig;
import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.VideoStreamDescription;
import com.ss.bytertc.engine.handler.IRTCEngineEventHandler;
import com.ss.bytertc.engine.q;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudcore.bytertcengine.IEngineListener;
import com.volcengine.cloudcore.coreengine.StreamInfo;
import com.volcengine.cloudcore.coreengine.bean.SimpleStreamSubscribeInfo;
import com.volcengine.cloudcore.coreengine.bean.SimpleUserInfo;
import com.volcengine.cloudcore.util.join.Joiner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * RTC 事件调度器
 * 统一调度 RTC 引擎事件，在主线程分发给所有监听器
 */
public class RtcEventDispatcher2  {
    /**
     * Iterated on the main looper by dispatch, but add and remove change it directly on the
     * caller's thread, so dispatch iterates a snapshot.
     */
    private final List<IEngineListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so every listener callback runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    Joiner<IRTCEngineEventHandler.p,IRTCEngineEventHandler.j,StreamStats> streamStatsDispatcher;

    {
        // This instance initializer runs before the engineEventHandler field initializer below, so
        // the Joiner exists before that handler is built.
        streamStatsDispatcher = new Joiner<>((videoStats, rtcStats) -> toStreamStats(videoStats, rtcStats),
                this::notifyStreamStats);
    }

    /**
     * 获取单例实例
     *
     * @return RtcEventDispatcher2 实例
     */
    public static RtcEventDispatcher2 getInstance() {
        return Holder.instance;
    }

    /**
     * 释放资源
     * 清除所有监听器和待处理任务
     */
    public void release() {
        // A null token removes every queued delivery, so events posted but not yet run are
        // dropped.
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    void dispatchAll(ListenerCallback callback) {
        // Auto-remove is always false here, so listeners stay registered across events.
        post(callback, false);
    }

    /**
     * Initialized after listeners, handler and streamStatsDispatcher, so those are already set
     * when RtcEventDispatcher receives this.
     */
    final IRTCEngineEventHandler engineEventHandler = new RtcEventDispatcher(this);

    private static StreamStats toStreamStats(
            IRTCEngineEventHandler.p videoStats,
            IRTCEngineEventHandler.j rtcStats) {
        // Arguments are positional: two rtcStats fields, then seven videoStats fields, in the
        // order the StreamStats constructor expects.
        return new StreamStats(
                rtcStats.g,
                rtcStats.i,
                videoStats.l,
                videoStats.e,
                videoStats.f,
                videoStats.b,
                videoStats.a,
                videoStats.c,
                videoStats.g
        );
    }

    private void notifyStreamStats(StreamStats stats) {
        dispatchAll(
                listener -> {
                    notifyListener(stats, listener);
                }
        );
    }

    private static void notifyListener(StreamStats stats, IEngineListener listener) {
                listener.onStreamStats(stats);
    }


    /**
     * 分发事件到所有监听器
     *
     * @param callback    回调接口
     * @param needAutoRemove 是否在分发后自动清除监听器
     */
    private void dispatch(ListenerCallback callback, boolean needAutoRemove) {
        // An exception from one listener is logged and swallowed, so later listeners still get the
        // event; an Error is not caught.
        for (IEngineListener listener : listeners) {
            try {
                callback.invoke(listener);
            } catch (Exception e) {
                AcLog.e("ByteRtcEngineEventDispatcher", Arrays.toString(e.getStackTrace()));
            }
        }
        if (needAutoRemove) {
            listeners.clear();
        }
    }

    void post(ListenerCallback callback, boolean needAutoRemove) {
        handler.post(() -> dispatch(callback, needAutoRemove));
    }


    /**
     * 添加引擎事件监听器
     *
     * @param listener 监听器实例
     */
    public void addListener(IEngineListener listener) {
        if (null != listener) {
            AcLog.d("ByteRtcEngineEventDispatcher", "addListener");
            // There is no duplicate check: a listener added twice gets each event twice, and one
            // removeListener call drops only its first occurrence.
            listeners.add(listener);
        }
    }


    /**
     * 移除引擎事件监听器
     *
     * @param listener 监听器实例
     */
    public void removeListener(IEngineListener listener) {
        // A null listener is ignored rather than searched for.
        if (null != listener) {
            AcLog.d("ByteRtcEngineEventDispatcher", "removeListener");
            listeners.remove(listener);
        }
    }

    StreamInfo toStreamInfo(RTCStream stream){
        // A null stream yields null rather than an empty StreamInfo.
        if(stream != null){
            StreamInfo info = new StreamInfo();
            info.userId = stream.userId;
            info.isScreen = stream.isScreen;
            info.hasVideo = stream.hasVideo;
            info.hasAudio = stream.hasAudio;

            // One VideoDescription is added per engine description, in list order; an empty list
            // gives a StreamInfo with no descriptions.
            for (int i = 0; i < stream.videoStreamDescriptions.size(); i++) {
                VideoStreamDescription videoStreamDescription = stream.videoStreamDescriptions.get(i);
                info.addVideoDescription(new StreamInfo.VideoDescription(videoStreamDescription.videoSize.first,
                        videoStreamDescription.videoSize.second,
                        videoStreamDescription.frameRate,
                        videoStreamDescription.maxKbps,
                        videoStreamDescription.scaleMode.getValue()));
            }

            return info;
        }

        return null;
    }

    SimpleStreamSubscribeInfo toSubscribeInfo(q subscribeState, SubscribeConfig info){

        // The default is success, so any state not listed below, including success itself, maps to
        // SUBSCRIBE_STATE_SUCCESS. For example, SUBSCRIBE_STATE_FAILED_NOT_IN_ROOM maps to the
        // matching constant. subscribeState must not be null, because a switch on a null enum
        // throws NullPointerException.
        int state = SimpleStreamSubscribeInfo.SUBSCRIBE_STATE_SUCCESS;

        switch (subscribeState){

            case SUBSCRIBE_STATE_FAILED_SIGNAL:
                state = SimpleStreamSubscribeInfo.SUBSCRIBE_STATE_FAILED_SIGNAL;
                break;
            case SUBSCRIBE_STATE_FAILED_AUTO_MODE:
                state = SimpleStreamSubscribeInfo.SUBSCRIBE_STATE_FAILED_AUTO_MODE;
                break;
            case SUBSCRIBE_STATE_FAILED_NOT_IN_ROOM:
                state = SimpleStreamSubscribeInfo.SUBSCRIBE_STATE_FAILED_NOT_IN_ROOM;
                break;
            case SUBSCRIBE_STATE_FAILED_STREAM_NOT_FOUND:
                state = SimpleStreamSubscribeInfo.SUBSCRIBE_STATE_FAILED_STREAM_NOT_FOUND;
                break;

        }

        // The screen flag, the audio and video subscription flags and the video index are copied
        // unchanged from the config.
        return new SimpleStreamSubscribeInfo(state,info.isScreen, info.subVideo, info.subAudio, info.videoIndex);
    }

    SimpleUserInfo toUserInfo(UserInfo info){
        // Only the uid and the extra info are carried over.
        return new SimpleUserInfo(info.getUid(), info.getExtraInfo());
    }


    interface ListenerCallback {
        void invoke(IEngineListener listener);
    }

    private static class Holder {
        /**
         * Created on the first getInstance call, when Holder is first initialized.
         */
        static RtcEventDispatcher2 instance = new RtcEventDispatcher2();
    }
}
