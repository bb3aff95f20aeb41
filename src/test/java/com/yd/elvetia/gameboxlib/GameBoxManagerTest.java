/*
 * Drives GameBoxManager end to end against the cloudstub server that StubRun provides: listing and
 * searching games, applying for a cloud device, playing and exchanging data with it, and queueing
 * for a device. Every test shares the one manager from getInstance, which init sets up before each
 * test. The helper apply turns the asynchronous apply callback into a returned pair. The helper
 * post sends requests as other users, so a test can fill or free the server's single device while
 * this SDK waits in the queue.
 */
package com.yd.elvetia.gameboxlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.baidu.operationsdk.commonlib.OperationAction;
import com.yd.elvetia.gameboxlib.impl.net.ServerUrl;
import com.yd.elvetia.gameboxlib.impl.queue.QueueManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import cloudstub.GameArea;
import cloudstub.GameBoxArea;
import cloudstub.StubRun;
import elvetia.gamebox.HttpPoster;

/** The game-box SDK's jobs against the stand-in cloud server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameBoxManagerTest extends StubRun {
    private static final String AK = "kpdemocorp-ak";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The singleton manager. Tests that re-init it with other credentials rely on init running
     * again before the next test.
     */
    private GameBoxManager box;

    @Before
    public void init() throws Exception {
        box = GameBoxManager.getInstance(app);
        // Runs before every test, so the wrong secret that applyFailuresReachTheCallerAsTheirCodes
        // installs never reaches a later test.
        box.init(AK, GameBoxArea.secret(AK), null, true);
    }

    @Test
    public void findsAGamePlaysItOnACloudDeviceAndTalksToIt() throws Exception {
        // Expects one entry for each game in GameArea.GAMES.
        assertEquals(GameArea.GAMES.length, box.queryGameList(0, 10).size());
        GameInfo game = box.queryNameGames("Racing").get(0);
        assertEquals("com.demo.racing", game.pkgName);
        box.addDeviceMockInfo("model", "Phone X");
        // Element 0 of apply's pair is the control; the cast fails the test if the apply answered
        // with something else.
        DeviceControl control = (DeviceControl) apply(game, false)[0];
        await(() -> GameBoxArea.REPORTS.stream().anyMatch(r -> r.toString().contains("\"key\":\"gadt\"")
                && r.toString().contains("\"label\":\"com.demo.racing\""))); // the SDK's encrypted event report
        control.mockDeviceInfo();
        // mockDeviceInfo must push the model set through addDeviceMockInfo to the server's record
        // of this device's padInfo.
        assertEquals("Phone X", GameBoxArea.DEVICES.get(control.getDeviceId()).padInfo.getString("model"));

        // The list is thread-safe because the listener appends from callback threads while await
        // polls it from the test thread.
        List<Object> got = new CopyOnWriteArrayList<>();
        control.registerDataTransferListener(new DeviceControl.DataTransferListener() {
            public void onReceiveData(byte[] data) {
                got.add(new String(data, StandardCharsets.UTF_8));
            }

            // The map that arrives holds the sent entries plus an "action" entry, as the expected
            // value below shows.
            public void onReceiveData(Map<String, String> params) {
                got.add(params);
            }

            public void onAutoLogin() {
                got.add("login");
            }

            // Other data is dropped, so it never counts toward the three messages awaited below.
            public void onOtherData(Map<String, String> params) {
            }

            // A failed send adds its mid, which changes both the count and the list and so fails
            // the test.
            public void onSendFailed(int mid) {
                got.add(mid);
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The id must match the one passed to startGame, which looks the container up by it.
        container.setId(42);
        activity.setContentView(container);
        List<Integer> codes = new CopyOnWriteArrayList<>();
        control.startGame(activity, 42, (msg, code) -> codes.add(code));
        await(() -> codes.contains(1001));

        // Sent in this order, and the assertion below expects them back in the same order: map,
        // login, raw bytes.
        control.sendMessageToDevice(Collections.singletonMap("level", "3"));
        control.sendLoginMessageToDevice("{\"token\":\"t1\"}");
        control.sendMessageToDevice("raw".getBytes(StandardCharsets.UTF_8));
        await(() -> got.size() == 3);
        Map<String, String> custom = new HashMap<>();
        custom.put("level", "3");
        custom.put("action", OperationAction.CUSTOM_DATA.name());
        assertEquals(Arrays.asList(custom, "login", "raw"), got);

        control.stopGame();
        // Stopping must both report 1011 and make the server drop the device from DEVICES.
        await(() -> codes.contains(1011) && !GameBoxArea.DEVICES.containsKey(control.getDeviceId()));
    }

    @Test
    public void applyFailuresReachTheCallerAsTheirCodes() throws Exception {
        GameInfo game = new GameInfo();
        game.gid = 1001;
        // With this property at "0" the apply fails with -1001. It is cleared in finally so that
        // the next test does not inherit it.
        System.setProperty("cloudstub.gameboxDevices", "0");
        try {
            assertEquals(-1001, apply(game, false)[1]);
        } finally {
            System.clearProperty("cloudstub.gameboxDevices");
        }
        // Re-initialising with a wrong secret makes the next apply fail with -1004.
        box.init(AK, "not-the-secret", null, true);
        assertEquals(-1004, apply(game, false)[1]);
    }

    @Test
    public void aQueuedPlayerPollsJumpsAheadAndGetsTheFreedDevice() throws Exception {
        System.setProperty("cloudstub.gameboxDevices", "1");
        GameInfo game = new GameInfo();
        game.gid = 1001;
        try {
            // The user "holder" takes gb-1, the only device that the property allows, and "waiter"
            // joins after it, so this SDK queues behind both.
            assertEquals(0, post("/device/connect/apply", "holder", 1).getInt("code"));
            assertEquals(0, post("/device/connect/apply", "waiter", 0).getInt("code"));
            List<String> seen = new CopyOnWriteArrayList<>();
            // Records each callback as its code plus " #rank" when there is info. For example,
            // code 1004 with rank 2 gives "1004 #2", and a null info gives just "1007".
            APICallback<QueueRankInfo> callback = (info, code) -> seen.add(code + (info == null ? "" : " #" + info.queueRanking));

            assertEquals(1003, apply(game, true)[1]);
            assertTrue(box.joinQueue(game, 1, callback));
            await(() -> seen.contains("1004 #2"));
            box.exitQueue();
            // Waits until the queue is really left before applying again, so the second round
            // starts from an empty state.
            await(() -> !QueueManager.getInstance().isQueuing());

            seen.clear();
            DeviceControl control = (DeviceControl) apply(game, true)[0];
            assertTrue(box.joinQueue(game, 1, callback));
            await(() -> seen.contains("1004 #2"));
            box.accelerateQueue(1, null);
            await(() -> seen.contains("1006 #1"));
            // The rank-2 report from accelerateQueue must come before the move to rank 1.
            assertTrue(seen.indexOf("1005 #2") < seen.indexOf("1006 #1"));
            post("/device/disconnect/apply", "holder", 0);
            // Freeing the holder's device must hand gb-1 to this SDK's control and end the
            // queueing.
            await(() -> seen.contains("1007"));
            assertEquals("gb-1", control.getDeviceId());
            assertFalse(QueueManager.getInstance().isQueuing());
            control.stopGame();
            await(() -> !GameBoxArea.DEVICES.containsKey("gb-1"));
        } finally {
            System.clearProperty("cloudstub.gameboxDevices");
            // Removes "waiter" from the server's queue even when the test fails, so it does not
            // hold a place in later tests.
            post("/queue/exit", "waiter", 0);
        }
    }

    /** The control (or null) and the code that the apply answers. */
    private Object[] apply(GameInfo game, boolean queue) throws Exception {
        // The callback may arrive on another thread, so the result is handed over through an
        // AtomicReference, and await blocks until it is set.
        AtomicReference<Object[]> got = new AtomicReference<>();
        box.applyCloudDevice(game, queue, (control, code) -> got.set(new Object[]{control, code}));
        await(() -> got.get() != null);
        return got.get();
    }

    /** A request of another phone's user. */
    private JSONObject post(String api, String user, int joinQueue) throws Exception {
        // Every request names appId "1001", the gid the tests' games use, and pad gb-1, so the
        // users compete for the same device.
        String body = new JSONObject().put("userId", user).put("appId", "1001").put("joinQueue", joinQueue)
                .put("padCode", "gb-1").toString();
        // Bypasses the SDK and posts straight to the game host, returning the server's parsed JSON
        // reply.
        return new JSONObject(HttpPoster.doPost(app, ServerUrl.GAME_HOST + api, body, "application/json"));
    }
}
