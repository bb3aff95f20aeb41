/*
 * Checks two rules the play screen depends on. The first is that DataBus hands out one shared
 * LiveData per key, delivers values set on any thread on the main thread, and never replays an
 * earlier value to a new observer. The second is that DownloadController turns reported game
 * delays into a download speed, in both the full and the limit mode, from its defaults or from a
 * saved app config.
 */
package kp.cloud.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kp.cloud.game.databus.DataBus;
import kp.cloud.game.download.DownloadController;
import kp.cloud.game.utils.ProferencesUtils;

/** The rules the play screen's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayRulesTest {
    @Test
    public void dataBusHasOneLiveDataPerKeyTakesValuesFromAnyThreadAndReplaysNone() throws Exception {
        DataBus bus = DataBus.get();
        assertSame(bus.with("k"), bus.with("k", String.class));
        bus.with("k").setValue("old");
        List<Object> got = new ArrayList<>();
        // Tags each value with whether it arrived on the main looper, so the assertion proves a
        // worker thread's setValue is delivered on main. The value "old" was set before observing,
        // so its absence shows nothing is replayed.
        Observer<Object> observer = v -> got.add(v + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
        bus.with("k").observeForever(observer);
        Thread worker = new Thread(() -> bus.with("k").setValue("new"));
        worker.start();
        worker.join();
        // Runs what the worker posted to the main looper while the observer is still attached. The
        // value "after" comes once it is removed and must not be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        bus.with("k").removeObserver(observer);
        bus.with("k").setValue("after");
        assertEquals(Arrays.asList("new on main"), got);
    }

    @Test
    public void downloadSpeedFollowsTheGameDelayInFullAndLimitMode() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadController speed = new DownloadController(app); // no server config: the defaults
        long kb = 1024;
        speed.flushDelay(false, 30); // fast: the shared 1 MB/s rises a step at once
        assertEquals(1536 * kb, speed.getSpeedPerSecond());
        speed.flushDelay(false, 40); // and not again before the wait
        assertEquals(1536 * kb, speed.getSpeedPerSecond());
        speed.flushDelay(false, 200); // slow: unlimited
        assertEquals(-1, speed.getSpeedPerSecond());
        // Three step sizes follow from the asserted numbers: 1024 KB to 1536 KB is one 512 KB
        // step, and from unlimited the result is held at the 2048 KB floor.
        speed.flushDelay(false, 60); // from unlimited: halved, less a step, no lower than the band's 2 MB/s
        assertEquals(2048 * kb, speed.getSpeedPerSecond());
        speed.flushDelay(true, 90);
        assertEquals(1024 * kb, speed.getSpeedPerSecond());
        // Saved before the second controller is built, so only that controller applies the limit
        // band; in limit mode at 90 ms it yields 100 KB/s.
        ProferencesUtils.setString(app, "kp_kit_app_config", "{\"downloadSpeed\":{\"limit\":\"0-100-100\"}}");
        DownloadController configured = new DownloadController(app);
        configured.flushDelay(true, 90);
        assertEquals(100 * kb, configured.getSpeedPerSecond());
    }
}
