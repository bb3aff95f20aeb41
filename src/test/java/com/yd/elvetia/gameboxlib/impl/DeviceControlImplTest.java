/*
 * Exercises DeviceControlImpl built directly from a hand-made DeviceInfo, so no server apply takes
 * place. The tests cover stopping when the play time is used up, restarting on a different screen,
 * the idle no-ops timeout driven through Robolectric's main looper, and the round trip of the
 * device token. The helper start mounts a container with id 42, starts the game, and waits for
 * code 1001. The helper sdkOf reads the private streaming session out by reflection.
 */
package com.yd.elvetia.gameboxlib.impl;

import static cloudstub.StubRun.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.mci.play.MCISdkView;
import com.mci.play.PlaySdkManager;
import com.yd.elvetia.gameboxlib.DeviceControl;
import com.yd.elvetia.gameboxlib.impl.model.DeviceInfo;
import com.yd.elvetia.gameboxlib.impl.model.DeviceToken;
import com.yd.elvetia.gameboxlib.impl.model.GameInfoInner;
import com.yd.elvetia.gameboxlib.impl.model.GameQualityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The play session's time limits and its device token, on a device granted without a server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceControlImplTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh activity and codes
     * list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Collects the codes from startGame callbacks; it is thread-safe because they may arrive off
     * the test thread.
     */
    private final List<Integer> codes = new CopyOnWriteArrayList<>();

    @Test
    public void playStopsWhenTheRemainingTimeIsUsedUpAndAStartThatFoundNoViewDoesNotCrash() throws Exception {
        GameInfoInner game = new GameInfoInner();
        // A total of 61 and a used time of 60 leave 61 - 60 = 1 remaining, so the second session
        // should stop on its own shortly after it starts.
        game.setTotalTime(61);
        game.setUsedTime(60);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Captures uncaught exceptions from any thread, so a crash from the start that found no
        // view shows up as a failed assertion and does not go unnoticed.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The content view has not yet been set to any container, so id 43 finds nothing. This
            // start must fail without throwing.
            new DeviceControlImpl(RuntimeEnvironment.getApplication(), game, device(), null, true, false, null)
                    .startGame(activity, 43, (msg, code) -> codes.add(code)); // no view has that id
            PlaySdkManager sdk = start(new DeviceControlImpl(RuntimeEnvironment.getApplication(), game, device(), null, true, false, null));
            assertTrue(sdk.playing);
            await(() -> !sdk.playing);
            // Gives late background work time to throw before the original handler is restored.
            Thread.sleep(200);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Compares with an empty list so that a failure message shows the captured throwables.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void startingAgainOnAnotherScreenShowsTheStreamThere() throws Exception {
        DeviceControlImpl control = new DeviceControlImpl(RuntimeEnvironment.getApplication(), device(), true);
        start(control);
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(other);
        container.setId(42);
        other.setContentView(container);
        // Clearing the codes ensures that the wait for 1001 below sees the second start's code and
        // not the first's.
        codes.clear();
        control.startGame(other, 42, (msg, code) -> codes.add(code));
        await(() -> codes.contains(1001));
        // The stream view must now be the first child of the new screen's container.
        assertTrue(container.getChildAt(0) instanceof MCISdkView);
    }

    @Test
    public void noOpsTimeoutFiresAfterIdleTimeAndFinishesTheScreenUnlessTheListenerKeepsIt() throws Exception {
        DeviceControlImpl control = new DeviceControlImpl(RuntimeEnvironment.getApplication(), device(), true);
        List<long[]> timeouts = new ArrayList<>();
        control.setPlayListener(new DeviceControl.PlayListener() {
            public void onOutputBright(float brightness) {
            }

            public void onControlVideo(int screenRotate, int videoStretch) {
            }

            public void onPingUpdate(int ping) {
            }

            public boolean onNoOpsTimeout(int event, long duration) {
                timeouts.add(new long[]{event, duration});
                // Returning false does not keep the screen, so the test expects the activity to
                // finish.
                return false;
            }

            public void onVideoSizeChanged(int width, int height) {
            }

            public void onPlayInfo(String playInfo) {
            }
        });
        control.setNoOpsTimeout(300, 180);
        start(control);
        // Trace: after 299 s idle, the key event resets the idle clock. Another 299 s is still
        // under the 300 s limit, so nothing fires; 2 s more makes 301 s and the timeout fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
        control.sendKeyEvent(158);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
        assertTrue(timeouts.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The listener is told event 0 and the configured 300 s duration.
        assertArrayEquals(new long[]{0, 300}, timeouts.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceTokenKeepsTheQualityLevels() {
        List<GameQualityInfo> levels = new ArrayList<>();
        // Level 2 appears twice; the parsed token below holds only three entries, 0, 1 and 2, so
        // duplicates must be dropped.
        for (int level : new int[]{0, 1, 2, 2}) {
            GameQualityInfo quality = new GameQualityInfo();
            quality.setResolutionLevel(level);
            levels.add(quality);
        }
        DeviceInfo device = device();
        device.setGameQualityInfos(levels);
        String token = new DeviceControlImpl(RuntimeEnvironment.getApplication(), device, true).getDeviceToken();

        DeviceInfo parsed = new DeviceInfo();
        // Decodes the token back into a DeviceInfo to see which quality levels it carried.
        parsed.parseJson(DeviceToken.parseToken(token).getToken());
        assertEquals(3, parsed.getGameQualityInfos().size());
        for (int level = 0; level < 3; level++) {
            assertEquals(level, parsed.getGameQualityInfos().get(level).getResolutionLevel());
        }
    }

    /**
     * A minimal granted-device reply with status 0, an empty token object and pad "pad-1".
     */
    private static DeviceInfo device() {
        return new DeviceInfo("com.demo.cloudgame", "{\"status\":0,\"data\":{\"deviceToken\":\"{}\",\"padCode\":\"pad-1\"}}",
                new ArrayList<>());
    }

    private PlaySdkManager start(DeviceControl control) throws Exception {
        FrameLayout container = new FrameLayout(activity);
        container.setId(42);
        activity.setContentView(container);
        control.startGame(activity, 42, (msg, code) -> codes.add(code));
        await(() -> codes.contains(1001));
        // A successful start must leave the activity open. The timeout test later relies on it
        // finishing only on idle.
        assertFalse(activity.isFinishing());
        return sdkOf(control);
    }

    /** The streaming SDK session of a control. */
    public static PlaySdkManager sdkOf(Object control) throws Exception {
        // Reads the private mPlaySdkManager field. This is public and static so that other tests
        // can inspect a control's session the same way.
        Field sdk = DeviceControlImpl.class.getDeclaredField("mPlaySdkManager");
        sdk.setAccessible(true);
        return (PlaySdkManager) sdk.get(control);
    }
}
