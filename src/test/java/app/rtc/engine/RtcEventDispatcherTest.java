package app.rtc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ss.bytertc.engine.SubscribeConfig;
import com.ss.bytertc.engine.handler.IRTCEngineEventHandler;
import com.ss.bytertc.engine.q;
import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudcore.bytertcengine.IEngineListener;
import com.volcengine.cloudcore.coreengine.bean.SimpleStreamSubscribeInfo;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * RTC engine callbacks reach the engine listeners on the main thread, translated: subscription
 * states to codes, user messages to events, and room plus video statistics joined into StreamStats.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RtcEventDispatcherTest {
    private final RtcEventDispatcher2 dispatcher = RtcEventDispatcher2.getInstance();
    private final List<Object[]> calls = new ArrayList<>();

    @After
    public void tearDown() {
        dispatcher.release();
    }

    private List<Object[]> calls(String name) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    @Test
    public void engineCallbacksAreTranslatedOnTheMainThread() {
        dispatcher.addListener((IEngineListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IEngineListener.class}, (proxy, method, args) -> {
                    Object[] call = new Object[args.length + 1];
                    call[0] = method.getName();
                    System.arraycopy(args, 0, call, 1, args.length);
                    calls.add(call);
                    return null;
                }));
        IRTCEngineEventHandler engine = dispatcher.engineEventHandler;
        engine.a(q.SUBSCRIBE_STATE_SUCCESS, "pod", new SubscribeConfig(false, true, true, 1));
        engine.a(q.SUBSCRIBE_STATE_FAILED_STREAM_NOT_FOUND, "pod", new SubscribeConfig(false, true, false, 0));
        engine.b("pod", "{\"command\":2}");
        IRTCEngineEventHandler.j room = new IRTCEngineEventHandler.j();
        room.g = 64;
        room.i = 2000;
        IRTCEngineEventHandler.n remote = new IRTCEngineEventHandler.n();
        remote.a = "pod";
        remote.c.a = 720;
        remote.c.b = 1280;
        remote.c.e = 30;
        remote.c.l = 42;
        engine.b(room);
        engine.a(remote);
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        List<Object[]> subscribed = calls("onStreamSubscribed");
        SimpleStreamSubscribeInfo ok = (SimpleStreamSubscribeInfo) subscribed.get(0)[2];
        SimpleStreamSubscribeInfo missing = (SimpleStreamSubscribeInfo) subscribed.get(1)[2];
        assertEquals(0, ok.getState());
        assertEquals(1, ok.getVideoIndex());
        assertTrue(ok.isSubAudio() && ok.isSubVideo());
        assertEquals(SimpleStreamSubscribeInfo.SUBSCRIBE_STATE_FAILED_STREAM_NOT_FOUND, missing.getState());

        Object[] message = calls("onEvent").get(0);
        assertEquals("pod", message[1]);
        assertEquals("{\"command\":2}", message[2]);

        StreamStats stats = (StreamStats) calls("onStreamStats").get(0)[1];
        assertEquals(64, stats.getReceivedAudioBitRate());
        assertEquals(2000, stats.getReceivedVideoBitRate());
        assertEquals(720, stats.getReceivedResolutionWidth());
        assertEquals(1280, stats.getReceivedResolutionHeight());
        assertEquals(30, stats.getDecoderOutputFrameRate());
        assertEquals(42, stats.getRtt());
        assertEquals(2, calls("onPerformanceStats").size());
    }
}
