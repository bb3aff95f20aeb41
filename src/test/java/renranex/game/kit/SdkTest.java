/*
 * Checks GameBoxManager and its delegate against the CloudStub server with the app's BDAI and VOLC
 * pass libraries. It covers init and its errors, the cached-config fallback, apply results and
 * their thread, dropped play callbacks, cloud messages in both directions, a stalled apply, MQTT
 * reconnects, file logging, event reporting and the status report of an apply ticket. initOnce
 * runs GameBoxManager init once per JVM through the static initCode. call turns each callback into
 * a code, a value and a main-thread flag that await waits for. apply builds an activity, applies
 * for a device and returns the controller only on code 1201.
 */
package renranex.game.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import cloudstub.StubRun;
import renranex.cloud.kit.mqtt.ConnConfig;
import renranex.cloud.kit.mqtt.connect.Connection;
import renranex.cloud.kit.mqtt.connect.IConnectionCallback;
import renranex.game.kit.delegate.GameBoxManagerDelegate;
import renranex.game.kit.net.InitConfig;
import renranex.game.lib.core.inter.BaseDeviceControl;
import renranex.game.lib.core.inter.BaseDeviceManager;
import renranex.game.lib.core.inter.IDeviceControl;
import renranex.game.lib.core.inter.SDKParams;
import renranex.game.lib.core.kp.net.KpPassCMWManager;
import renranex.game.lib.core.log.Logger;

/** The SDK's jobs against the stand-in cloud server, with the app's own pass libraries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkTest extends StubRun {
    private static final String CORP = "kpdemocorp";
    private static final String PKG = "com.demo.cloudgame";
    /**
     * Static so init runs once across tests; 0 means it has not run yet, and later tests reuse the
     * initialized manager.
     */
    private static int initCode;

    @Before
    public void initOnce() {
        if (initCode == 0) {
            // Slot 0 of call's result is the callback code.
            initCode = (int) SdkTest.<String>call(cb -> GameBoxManager.getInstance().init(app(), CORP, cb))[0];
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The callback's code and value, and whether it came on the main thread. */
    private static <T> Object[] call(Consumer<APICallback<T>> start) {
        AtomicReference<Object[]> got = new AtomicReference<>();
        // Stores the code, the value and whether the callback ran on the main looper; await waits
        // until the array is set.
        start.accept((code, value) -> got.set(new Object[]{code, value, Looper.myLooper() == Looper.getMainLooper()}));
        return await(got::get);
    }

    private static GameController apply(String pkgName) {
        GameInfo game = new GameInfo();
        game.pkgName = pkgName;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Object[] got = SdkTest.<GameController>call(cb -> GameBoxManager.getInstance().applyCloudDevice(activity, game, cb));
        // Every apply answer must arrive on the main thread.
        assertEquals(true, got[2]);
        // 1201 is the success code; any other code yields null, so callers test for null.
        return got[0].equals(1201) ? (GameController) got[1] : null;
    }

    @Test
    public void initFetchesTheChannelConfigAndFindsThePassLibrariesOnTheClassPath() {
        assertEquals(1101, initCode);
        // Each pass library found on the class path registers in the container, giving exactly
        // these two types.
        assertEquals(new HashSet<>(Arrays.asList("BDAI", "VOLC")),
                BaseDeviceManager.getContainer().stream().map(BaseDeviceManager::sdkType).collect(Collectors.toSet()));
        // the BDAI library signs its game-box requests with the channel config's ak and sk
        assertEquals(PKG, com.yd.elvetia.gameboxlib.GameBoxManager.getInstance(app()).queryGame(1001).pkgName);
    }

    @Test
    public void withoutParamsOrAPassLibraryInitAnswers1102() {
        AtomicReference<String> got = new AtomicReference<>();
        // A fresh delegate given no params answers 1102 at once, before any library check.
        new GameBoxManagerDelegate().init(app(), null, (code, msg) -> got.set(code + " " + msg)); // no kpck yet
        assertEquals("1102 params is null,params is null", got.get());
        List<BaseDeviceManager> libs = new ArrayList<>(BaseDeviceManager.getContainer());
        // Detaching every library empties the container; the finally puts them back so later tests
        // still find both.
        libs.forEach(BaseDeviceManager::detach);
        try {
            GameBoxManagerDelegate.getInstance().init(app(), new SDKParams("corpKey", CORP), (code, msg) -> got.set(code + " " + msg));
            assertEquals("1102 No supported game lib", got.get());
        } finally {
            BaseDeviceManager.getContainer().addAll(libs);
        }
    }

    @Test
    public void initAnswersACallbackThatOnlyItHolds() {
        AtomicReference<String> got = new AtomicReference<>();
        GameBoxManagerDelegate.getInstance().init(app(), new SDKParams("corpKey", CORP), (code, msg) -> got.set(code + " " + msg));
        // The lambda is referenced only through init, so collecting garbage here checks that init
        // keeps it reachable until it answers 1101.
        System.gc(); // before the VOLC library answers
        assertTrue(await(got::get).startsWith("1101 "));
    }

    @Test
    public void aFailedConfigRequestFallsBackToTheCachedConfig() {
        AtomicReference<Object> got = new AtomicReference<>();
        InitConfig config = new InitConfig(app());
        config.setCallback(new InitConfig.ICallback() {
            @Override
            public void onSuccess(InitConfig.Bean info) {
                got.set(info);
            }

            @Override
            public void onFailure(String msg) {
                got.set(msg);
            }
        });
        config.setCorpKey(CORP);
        config.load();
        // The first load reaches the server and caches the config; its string form is kept for
        // comparison.
        String fetched = await(got::get).toString();
        got.set(null);
        // The server refuses this key, so load must fall back to the cached config and call
        // onSuccess with an equal bean.
        config.setCorpKey(""); // the server refuses the request
        config.load();
        assertEquals(fetched, await(got::get).toString());
    }

    @Test
    public void playCallbacksPostedBeforeTheAppClearsItsListenersAreDropped() {
        Object[] inner = new Object[2];
        GameInfo game = new GameInfo();
        game.pkgName = PKG;
        // The overridden setters capture the listeners GameController installs on the device
        // control, so the test can fire them directly.
        GameController controller = new GameController(new BaseDeviceControl(app(), PKG, "pad") {
            @Override
            public void setPlayStateListener(IDeviceControl.PlayStateListener listener) {
                inner[0] = listener;
            }

            @Override
            public void setPlayDataListener(IDeviceControl.PlayDataListener listener) {
                inner[1] = listener;
            }
        }, game);
        // Any state callback that arrives after clearing fails the test.
        controller.registerPlayStateListener((code, msg) -> fail());
        controller.registerPlayDataListener(new PlayDataListener() {
            public boolean onNoOpsTimeout(int type, long seconds) {
                return false;
            }

            public void onPingUpdate(int ping) {
            }

            public void onPlayInfo(String info) {
            }
        });
        ((IDeviceControl.PlayStateListener) inner[0]).onPlayState(1401, null);
        ((IDeviceControl.PlayDataListener) inner[1]).onNoOpsTimeout(1, 300);
        // Clearing both listeners before the looper runs means the posted callbacks must look up a
        // listener when they run, not when they are posted.
        controller.registerPlayStateListener(null);
        controller.registerPlayDataListener(null);
        shadowOf(Looper.getMainLooper()).idle(); // the posted callbacks find no listener
        controller.stopGame();
    }

    @Test
    public void applyErrorsReachTheCallerOnTheMainThread() {
        // The server refuses a null package with 1202, so apply returns null.
        assertNull(apply(null)); // 1202: the server wants the game's package
        // With no devices the apply ends in 1203 with no controller, even with a null activity,
        // and still on the main thread.
        System.setProperty("cloudstub.devices", "0");
        try {
            GameInfo game = new GameInfo();
            game.pkgName = PKG;
            Object[] got = SdkTest.<GameController>call(cb -> GameBoxManager.getInstance().applyCloudDevice(null, game, cb));
            assertEquals(Arrays.asList(1203, null, true), Arrays.asList(got));
        } finally {
            System.clearProperty("cloudstub.devices");
        }
    }

    @Test
    public void cloudMessagesGoBothWaysOverMqttAndThenWebSocket() throws Exception {
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        CloudMessageListener listener = new CloudMessageListener() {
            @Override
            public void onMessage(String data) {
            }

            @Override
            public void onMessage(String topic, String data) {
                got.add(topic + " " + data);
            }
        };
        // Runs type 2 twice, then type 1; the repeat after stopGame checks that a new start
        // receives messages again.
        for (int type : new int[]{2, 2, 1}) { // a start after a stop receives again
            CloudMessage.getInstance().setTypeVersion(type);
            GameController game = apply(PKG);
            game.registerCloudMessageListener(listener);
            await(() -> CloudMessage.getInstance().isConnected() ? true : null);
            game.sendCloudMessage("{\"type\":" + type + "}");
            // A sent message comes back on topic third with the same body; poll bounds the wait at
            // ten seconds.
            assertEquals("third {\"type\":" + type + "}", got.poll(10, TimeUnit.SECONDS));
            game.sendVmsMockMsg("{\"imei\":\"1\"}");
            // The VMS mock message comes back on topic 200071 with the same body.
            assertEquals("200071 {\"imei\":\"1\"}", got.poll(10, TimeUnit.SECONDS));
            game.stopGame();
        }
        // CloudMessage is a singleton, so type 2 is set back for later tests.
        CloudMessage.getInstance().setTypeVersion(2);
    }

    @Test
    public void anApplyToAServerThatNeverAnswersEndsIn1202() throws Exception {
        // The server is stopped so that port 443 on loopback is free for a socket that accepts
        // connections but never replies.
        stopStub();
        AtomicReference<String> got = new AtomicReference<>();
        try (ServerSocket stalled = new ServerSocket(443, 50, InetAddress.getByName("127.0.0.1"))) {
            KpPassCMWManager.getInstance().applyDevice(CORP, PKG, 4, null, (status, data, code, msg) -> got.set(status + " " + code));
            // The stalled request must end with status 1202 and code 3 rather than waiting
            // forever.
            assertEquals("1202 3", await(got::get)); // it connects, but no answer comes
        } finally {
            startStub();
        }
    }

    @Test
    public void anUpdatedMqttConnectionDropsItsOldClientAndADisconnectEnds() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        // A dynamic proxy records the name of every callback method called, in order.
        IConnectionCallback callback = (IConnectionCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IConnectionCallback.class}, (proxy, method, args) -> events.add(method.getName()));
        Connection connection = Connection.createConnection(app(), null, "sdk-test");
        connection.setCallback(callback);
        connection.connect();
        await(connection::isConnected);
        // updateConnection then connect must replace the client; exactly two success events show
        // no older client stayed connected.
        connection.updateConnection(ConnConfig.getDefault());
        connection.connect();
        await(connection::isConnected);
        Thread.sleep(1500); // a client left connected would be pushed off and back on by now
        assertEquals(Arrays.asList("onConnectSuccess", "onConnectSuccess"), events);
        connection.disconnect();
        await(() -> events.contains("onDisconnectSuccess"));
        assertTrue(connection.toString(), connection.toString().contains("Disconnected from"));
        // Keeps the proxy strongly reachable to this point, so a collection cannot drop it before
        // the disconnect event is recorded.
        Reference.reachabilityFence(callback);
    }

    @Test
    public void fileLoggingKeepsNoFileOpen() {
        // Grants external storage read and write in Robolectric's package info before file writes
        // are turned on.
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.requestedPermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED, PackageInfo.REQUESTED_PERMISSION_GRANTED};
        Logger.getLogger().setIsWrite(true);
        try {
            // Counts the process's open file descriptors through /proc before logging.
            int open = new File("/proc/self/fd").list().length;
            for (int i = 0; i < 100; i++) {
                Logger.Error("message " + i);
            }
            // Allows 50 extra descriptors for unrelated use; a leak of one or two per message over
            // 100 messages exceeds that.
            assertTrue(new File("/proc/self/fd").list().length < open + 50); // a leak keeps one or two a message
        } finally {
            Logger.getLogger().setIsWrite(false);
            // Clears the requested permissions so other tests see none.
            info.requestedPermissions = null;
        }
    }

    @Test
    public void eventReporterPostsWellNamedEventsToCollect() throws Exception {
        EventReporter.sendEvent("GAME_START");
        EventReporter.sendEvent("GAME_LEVEL_UP", new JSONObject().put("level", 3));
        JSONObject event = await(() -> event("APP_GAME_LEVEL_UP"));
        assertEquals(3, event.getJSONObject("body").getInt("level"));
        assertEquals(CORP, event.getJSONObject("head").getString("corpkey"));
        // GAME_START must not appear as APP_GAME_START, while GAME_LEVEL_UP arrives prefixed and
        // carries its level.
        assertNull(event("APP_GAME_START"));
    }

    @Test
    public void firstFrameReportPostsTheApplyTicket() {
        GameInfo game = new GameInfo();
        game.pkgName = PKG;
        AtomicReference<IDeviceControl> applied = new AtomicReference<>();
        GameBoxManagerDelegate.getInstance().applyCloudDevice(Robolectric.buildActivity(Activity.class).setup().get(),
                game.toJsonString(), (code, control, err) -> applied.set(control));
        IDeviceControl control = await(applied::get);
        AtomicReference<String> got = new AtomicReference<>();
        // The ticket comes from the applied device's info, and the server answers 0 ok for it.
        KpPassCMWManager.getInstance().reportStatus(control.getDeviceInfo().ticket, (code, msg) -> got.set(code + " " + msg));
        assertEquals("0 ok", await(got::get));
        got.set(null);
        // A ticket the server never issued gets code 1.
        KpPassCMWManager.getInstance().reportStatus("no-such-ticket", (code, msg) -> got.set(code + " " + msg));
        assertEquals("1 unknown ticket", await(got::get));
        // Stops the game so no device stays held into later tests.
        control.stopGame();
    }
}
