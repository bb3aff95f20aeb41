package com.volcengine.cloudcore.bytertcengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.volcengine.cloudcore.coreengine.bean.SimpleStreamSubscribeInfo;
import com.volcengine.cloudphone.base.DefaultCoreEngineListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The core engine's play state as room events build it, pause and resume, and the touch-delay
 * probe.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ByteRtcEngineTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final RecordingRtc rtc = new RecordingRtc(new DefaultCoreEngineListener() {
        @Override
        public void onStreamStarted() {
            events.add("started");
        }

        @Override
        public void onStreamPaused() {
            events.add("paused");
        }

        @Override
        public void onStreamResumed() {
            events.add("resumed");
        }

        @Override
        public void onDetectDelayResult(boolean success, long cost, long delay, int frameIndex, int interval) {
            events.add("delay " + success + " frame " + frameIndex);
        }
    });

    @Test
    public void streamStartsOnceTheFirstFrameOfASubscribedVideoArrives() {
        assertTrue(rtc.engine.isInit());
        rtc.joined();
        assertTrue(rtc.engine.isPrepared());
        assertEquals(2 | 4, rtc.engine.getEngineStatus());

        // A frame before any subscription and a failed subscription change nothing.
        rtc.room.onFirstRemoteVideoFrame(RecordingRtc.POD, 720, 1280);
        rtc.room.onStreamSubscribed(RecordingRtc.POD, new SimpleStreamSubscribeInfo(
                SimpleStreamSubscribeInfo.SUBSCRIBE_STATE_FAILED_SIGNAL, false, true, true, 0));
        assertFalse(rtc.engine.isSubscribedStream());
        // Audio alone with a frame is not a started stream.
        rtc.room.onStreamSubscribed(RecordingRtc.POD, new SimpleStreamSubscribeInfo(0, false, false, true, 0));
        rtc.room.onFirstRemoteVideoFrame(RecordingRtc.POD, 720, 1280);
        assertFalse(rtc.engine.isPlaying());

        rtc.room.onStreamSubscribed(RecordingRtc.POD, new SimpleStreamSubscribeInfo(0, false, true, true, 0));
        assertTrue(rtc.engine.isSubscribedStream());
        rtc.room.onFirstRemoteVideoFrame(RecordingRtc.POD, 720, 1280);
        rtc.room.onFirstRemoteVideoFrame(RecordingRtc.POD, 720, 1280);
        assertTrue(rtc.engine.isPlaying());
        assertEquals(Arrays.asList("started"), events);

        rtc.room.onRemoteOffline(RecordingRtc.POD, 0);
        assertEquals(4, rtc.engine.getEngineStatus());
    }

    @Test
    public void pauseAndResumeSwitchThePodsMediaAndTellThePod() throws Exception {
        rtc.playing();
        rtc.engine.muteAudio(true);
        rtc.engine.pause();
        assertFalse(rtc.engine.isPlaying());
        assertEquals(8, rtc.message(-1).getInt("op_type"));
        rtc.engine.resume();
        assertTrue(rtc.engine.isPlaying());
        assertEquals(9, rtc.message(-1).getInt("op_type"));
        // The user's mute outlasts the pause.
        assertEquals(Arrays.asList("audio off", "video off", "audio off", "video on", "audio off"), rtc.switches);
        assertEquals(Arrays.asList("started", "paused", "resumed"), events);
    }

    @Test
    public void delayProbeWaitsForTheRoomAndIsAnsweredByMetadataCarryingItsSendTime() throws Exception {
        rtc.engine.detectDelay();
        assertTrue(rtc.sent.isEmpty());

        rtc.joined();
        rtc.engine.detectDelay();
        JSONObject probe = rtc.message(-1);
        assertEquals(255, probe.getInt("op_type"));
        String sendTime = probe.getJSONObject("event_data").getString("check_id");

        for (ISeiObserver observer : rtc.observers) {
            observer.onMetadataReceived("{\"op_type\":1}".getBytes(), RecordingRtc.POD, 1);
            observer.onMetadataReceived(("{\"op_type\":255,\"check\":" + sendTime + ",\"frame_index\":7}").getBytes(), RecordingRtc.POD, 2);
        }
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(3);
        while (events.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList("delay true frame 7"), events);
    }
}
