package cloudstub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.time.Duration;
import java.util.function.Supplier;

/** What the tests against the stand-in cloud server share: a test class that extends it has the server running. */
public abstract class StubRun {
    @BeforeClass
    public static void startStub() throws Exception {
        CloudStub.start();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        CloudStub.stop();
    }

    /** What a test left to do at once, such as the release of a stopped game, is done before the next. */
    @After
    public void finishPending() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, running the main looper, until the value is there (not null, not false). */
    public static <T> T await(Supplier<T> value) {
        // The limit is 20 s of wall-clock time. Each round idles 20 ms of looper time and then
        // sleeps 20 ms of real time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T v = value.get();
            // A Boolean counts as ready only when it is true, so a supplier can be a plain
            // condition. Any other non-null value is returned as it is.
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The last collected event of that kind or name. */
    public static JSONObject event(String name) {
        JSONObject found = null;
        for (JSONObject e : CollectArea.EVENTS) {
            JSONObject head = e.optJSONObject("head");
            // An entry matches either by its top-level "f" field or by head.event. The loop does
            // not stop at the first hit, so the last match in collection order wins, and null
            // means nothing matched.
            if (name.equals(e.optString("f")) || head != null && name.equals(head.optString("event"))) {
                found = e;
            }
        }
        return found;
    }
}
