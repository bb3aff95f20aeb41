/*
 * Drives the core engine and the RTC wrapper from the test thread. Each engine test builds an
 * engine, inits and starts it through start(), and feeds events through the handler that start()
 * returns. Before asserting, it drains the main looper with idle(), because the engine's state
 * changes are posted there. The first test follows play state through subscriptions and frames,
 * and the second checks that events with no receiver are dropped without an error log. The third
 * lets listeners and metadata observers go away during dispatch, using the objects that proxy()
 * and observer() build.
 */
package com.volcengine.cloudcore.bytertcengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.rtc.engine.MetaDataDispatcher;
import app.rtc.engine.RtcEngineWrapper;

import com.ss.bytertc.engine.SubscribeConfig;
import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.VideoFrameInfo;
import com.ss.bytertc.engine.handler.IRTCEngineEventHandler;
import com.ss.bytertc.engine.l;
import com.ss.bytertc.engine.q;
import com.volcengine.androidcloud.common.api.InitCallBack;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.CoreConfig;
import com.volcengine.cloudcore.blockreport.BlockCountReport;
import com.volcengine.cloudcore.coreengine.ByteRtcEngine;
import com.volcengine.cloudphone.base.DefaultCoreEngineListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The core engine's play state as the RTC engine's events build it, whatever their order: the
 * stream starts once, on the first frame of a subscribed video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ByteRtcEngineTest {

    @Test
    public void streamStartsOnceTheFirstFrameOfASubscribedVideoArrives() {
        List<String> events = new ArrayList<>();
        ByteRtcEngine engine = new ByteRtcEngine();
        // The listener records only onStreamStarted, so the final list counts how many times the
        // stream started, whatever else the engine reports.
        engine.setCoreEngineListener(new DefaultCoreEngineListener() {
            @Override
            public void onStreamStarted() {
                events.add("started");
            }
        });
        IRTCEngineEventHandler rtc = start(engine);
        rtc.a(new UserInfo("pod-user", null), 0);
        // State changes reach the engine through the main looper, so each batch of events is
        // followed by idle() before the assertions.
        idle();
        assertTrue(engine.isPrepared());
        // The status is compared as a bit set: 2 | 4 is 6, so both bits are expected here, while
        // after the last event only the 4 bit is left.
        assertEquals(2 | 4, engine.getEngineStatus());

        // A frame before any subscription and a failed subscription change nothing.
        RemoteStreamKey pod = new RemoteStreamKey("pod-user");
        rtc.a(pod, new VideoFrameInfo(720, 1280));
        rtc.a(q.SUBSCRIBE_STATE_FAILED_SIGNAL, "pod-user", new SubscribeConfig(false, true, true, 0));
        idle();
        assertFalse(engine.isSubscribedStream());
        // Audio alone with a frame is not a started stream.
        rtc.a(q.SUBSCRIBE_STATE_SUCCESS, "pod-user", new SubscribeConfig(false, false, true, 0));
        rtc.a(pod, new VideoFrameInfo(720, 1280));
        idle();
        assertFalse(engine.isPlaying());

        rtc.a(q.SUBSCRIBE_STATE_SUCCESS, "pod-user", new SubscribeConfig(false, true, true, 0));
        rtc.a(pod, new VideoFrameInfo(720, 1280));
        // A second frame on the same key is sent on purpose: the expected list holds a single
        // "started", so later frames must not start the stream again.
        rtc.a(pod, new VideoFrameInfo(720, 1280));
        idle();
        assertTrue(engine.isPlaying());
        assertEquals(Arrays.asList("started"), events);

        rtc.c("pod-user", 0);
        idle();
        assertEquals(4, engine.getEngineStatus());
        engine.closeEngine();
    }

    /** Frames, connection changes and the first audio, with no listener on the engine or after its report's release, are dropped. */
    @Test
    public void eventsWithoutAListenerAndFramesAfterReleaseAreDropped() {
        ByteRtcEngine engine = new ByteRtcEngine();
        IRTCEngineEventHandler rtc = start(engine);
        List<String> errors = new ArrayList<>();
        // Only ERROR-level output is let through, to a proxy logger that records the text of
        // args[1] for onError calls and ignores every other call; the Boolean the handler returns
        // is discarded for void methods.
        AcLog.setLevel(AcLog.ERROR);
        AcLog.setLogger((AcLog.ILogger) Proxy.newProxyInstance(AcLog.ILogger.class.getClassLoader(),
                new Class<?>[]{AcLog.ILogger.class}, (logger, method, args) -> method.getName().equals("onError") && errors.add(args[1] + "")));
        rtc.a(1, 0);
        rtc.a(new RemoteStreamKey("pod-user"));
        idle();
        // The logger and level are put back before the assertion, so a failing assertion does not
        // leave the proxy installed for later tests.
        AcLog.setLogger(null);
        AcLog.setLevel(AcLog.NOTHING);
        assertEquals(new ArrayList<String>(), errors);

        // Nothing is asserted in this part: the recordFrame after release must simply return
        // without throwing.
        BlockCountReport report = BlockCountReport.create(engine);
        report.recordFrame(30);
        report.recordFrame(30);
        report.release();
        report.recordFrame(30);
        engine.closeEngine();
    }

    /** Inits the engine on the RTC stand-in and joins its room; returns the stand-in's event handler. */
    private static IRTCEngineEventHandler start(ByteRtcEngine engine) {
        // fail throws AssertionError, so an init failure stops the test at once instead of leaving
        // an engine that was never initialised.
        engine.init(new CoreConfig.Builder().context(RuntimeEnvironment.getApplication()).deviceId("device")
                .byteRtcEngine(new RtcInitInfo("pod", "rtc-app", "user", "pod-user", "empty room", "token"))
                .engine(new RtcEngineWrapper()).build(), new InitCallBack() {
            @Override
            public void success() {
            }

            @Override
            public void fail(int code, String message) {
                throw new AssertionError(message);
            }
        });
        engine.start();
        return l.handler();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so that posted engine work is finished before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A listener may leave in its own callback and the engine may be destroyed while metadata is
     * handed out: the next listener still hears the event, the next engine's observer the metadata.
     */
    @Test
    public void listenersAndObserversMayGoWhileTheirEventsAreHandedOut() throws Exception {
        RtcEngineWrapper rtc = new RtcEngineWrapper();
        rtc.init(RuntimeEnvironment.getApplication(), "rtc-app", "device", proxy(InitCallBack.class, name -> { }));
        List<String> heard = new ArrayList<>();
        // A one-slot array lets the lambda refer to the proxy itself, which only exists once
        // Proxy.newProxyInstance has returned.
        IEngineListener[] leaver = new IEngineListener[1];
        // This listener removes itself on any callback; the removal finds it through the proxy's
        // identity-based equals.
        leaver[0] = proxy(IEngineListener.class, name -> rtc.removeEngineListener(leaver[0]));
        rtc.addEngineListener(leaver[0]);
        rtc.addEngineListener(proxy(IEngineListener.class, heard::add));
        l.handler().a(new UserInfo("pod-user", null), 0);
        idle();
        // The second listener still heard onRemoteJoin, so the first one leaving during dispatch
        // did not cut the dispatch short.
        assertTrue(heard.contains("onRemoteJoin"));

        BlockingQueue<String> metadata = new LinkedBlockingQueue<>();
        CountDownLatch destroyed = new CountDownLatch(1);
        // The observer blocks on the latch after queuing, so the callback for "first" is still
        // running when destroy is called.
        rtc.addMetaDataObserver(observer(metadata, destroyed));
        MetaDataDispatcher.getInstance().metaDataCallback.onMetadataReceived("first".getBytes(), "pod-user", 0);
        // The poll may wait up to 5 s: the observer must run off the test thread, because it
        // blocks until the latch is counted down, which happens after this poll.
        assertEquals("first", metadata.poll(5, TimeUnit.SECONDS));
        rtc.destroy();
        // Released only after destroy, so the blocked first callback finishes on a wrapper that is
        // already destroyed.
        destroyed.countDown();
        rtc.init(RuntimeEnvironment.getApplication(), "rtc-app", "device", proxy(InitCallBack.class, name -> { }));
        // The latch is already at zero, so this new observer queues the metadata and returns at
        // once.
        rtc.addMetaDataObserver(observer(metadata, destroyed));
        MetaDataDispatcher.getInstance().metaDataCallback.onMetadataReceived("second".getBytes(), "pod-user", 0);
        assertEquals("second", metadata.poll(5, TimeUnit.SECONDS));
        rtc.destroy();
    }

    /** A T whose every call of its own hands the method's name to the callback. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Consumer<String> callback) {
        Object self = new Object();
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods never reach the callback: equals compares with the proxy itself, so
            // list removal finds exactly this object, and hashCode and toString are answered by
            // self.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.invoke(self, args);
            }
            // Every interface method only reports its name and returns null.
            callback.accept(method.getName());
            return null;
        });
    }

    /** An observer that queues each metadata as text and then waits for the latch. */
    private static ISeiObserver observer(BlockingQueue<String> metadata, CountDownLatch latch) {
        return new ISeiObserver() {
            @Override
            public void onMetadataReceived(byte[] bytes, String uid, long pts) {
                metadata.add(new String(bytes));
                try {
                    // Holding the callback open until the latch opens; an interrupt ends the wait
                    // and sets the thread's interrupt flag again.
                    latch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public byte[] onReadyToSendMetadata(long timestamp) {
                return new byte[0];
            }
        };
    }
}
