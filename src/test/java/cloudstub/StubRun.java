package cloudstub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;

import java.time.Duration;
import java.util.function.Supplier;

/** What the tests against the stand-in cloud server share. */
public final class StubRun {
    private StubRun() {
    }

    /** Starts the stand-in cloud server with the back end the tests' pass library (TestPass) serves. */
    public static void startForTestPass() throws Exception {
        System.setProperty("cloudstub.iaas", "VOLC");
        CloudStub.start();
    }

    public static void stop() throws Exception {
        CloudStub.stop();
        System.clearProperty("cloudstub.iaas");
    }

    /** Waits, running the main looper, until the value is there (not null, not false). */
    public static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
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
            if (name.equals(e.optString("f")) || head != null && name.equals(head.optString("event"))) {
                found = e;
            }
        }
        return found;
    }
}
