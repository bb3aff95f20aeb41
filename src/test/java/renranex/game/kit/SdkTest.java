package renranex.game.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cloudstub.StubRun.await;
import static cloudstub.StubRun.event;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import cloudstub.StubRun;
import cloudstub.CollectArea;
import cloudstub.GameBoxArea;
import renranex.game.kit.delegate.GameBoxManagerDelegate;
import renranex.game.kit.net.InitConfig;
import renranex.game.lib.core.analytics.event.BeetEvent;
import renranex.game.lib.core.err.Error;
import renranex.game.lib.core.inter.BaseDeviceManager;
import renranex.game.lib.core.inter.SDKParams;
import renranex.game.lib.core.kp.net.KpPassCMWManager;

/** The SDK's jobs against the stand-in cloud server, with the test pass library (TestPass). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkTest {
    private static final String CORP = "kpdemocorp";
    private static final String PKG = "com.demo.cloudgame";
    private static int initCode;

    @BeforeClass
    public static void startStub() throws Exception {
        StubRun.startForTestPass();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        StubRun.stop();
    }

    @Before
    public void initOnce() {
        if (initCode == 0) {
            initCode = (int) SdkTest.<String>call(cb -> GameBoxManager.getInstance().init(app(), CORP, cb))[0];
        }
        TestPass.first();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The callback's code and value, and whether it came on the main thread. */
    private static <T> Object[] call(Consumer<APICallback<T>> start) {
        AtomicReference<Object[]> got = new AtomicReference<>();
        start.accept((code, value) -> got.set(new Object[]{code, value, Looper.myLooper() == Looper.getMainLooper()}));
        return await(got::get);
    }

    private static GameController apply(String pkgName) {
        GameInfo game = new GameInfo();
        game.pkgName = pkgName;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Object[] got = SdkTest.<GameController>call(cb -> GameBoxManager.getInstance().applyCloudDevice(activity, game, cb));
        assertEquals(true, got[2]);
        return got[0].equals(1201) ? (GameController) got[1] : null;
    }

    @Test
    public void initFetchesTheChannelConfigAndFindsThePassLibraryOnTheClassPath() throws Exception {
        assertEquals(1101, initCode);
        assertTrue(BaseDeviceManager.getContainer().stream().anyMatch(m -> m instanceof TestPass));
        JSONObject kpPass = new JSONObject(TestPass.params.get("kpPass", ""));
        assertEquals(CORP, kpPass.getString("kpck"));
        assertEquals(new JSONObject().put("ak", CORP + "-ak").put("sk", GameBoxArea.secret(CORP + "-ak")).toString(),
                kpPass.getString("bdai"));
    }

    @Test
    public void withoutAPassLibraryInitAnswers1102() {
        List<BaseDeviceManager> libs = new ArrayList<>(BaseDeviceManager.getContainer());
        libs.forEach(BaseDeviceManager::detach);
        try {
            AtomicReference<String> got = new AtomicReference<>();
            GameBoxManagerDelegate.getInstance().init(app(), new SDKParams("corpKey", CORP), (code, msg) -> got.set(code + " " + msg));
            assertEquals("1102 No supported game lib", got.get());
        } finally {
            BaseDeviceManager.getContainer().addAll(libs);
        }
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
        String fetched = await(got::get).toString();
        got.set(null);
        config.setCorpKey(""); // the server refuses the request
        config.load();
        assertEquals(fetched, await(got::get).toString());
    }

    @Test
    public void applyBuildsAGameControllerWithThePassThatServesTheReplyIaas() {
        GameController game = apply(PKG);
        assertEquals("VOLC", TestPass.last.data.iaas);
        assertEquals(TestPass.last.data.deviceid, game.getPadcode());
        game.stopGame();
    }

    @Test
    public void applyErrorsReachTheCallerOnTheMainThread() {
        assertNull(apply(null)); // 1202: the server wants the game's package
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
    public void gameControllerDrivesThePassControlAndBeatsWhilePlaying() {
        GameController game = apply(PKG);
        TestPass.Control control = TestPass.last;
        List<String> seen = new ArrayList<>();
        game.registerPlayStateListener((code, msg) -> seen.add(code + msg));
        game.registerPlayDataListener(new PlayDataListener() {
            @Override
            public void onPlayInfo(String info) {
            }

            @Override
            public void onPingUpdate(int ping) {
                seen.add("ping " + ping);
            }

            @Override
            public boolean onNoOpsTimeout(int type, long seconds) {
                return false;
            }
        });
        game.startGame(Robolectric.buildActivity(Activity.class).setup().get(), 7);
        game.onPause();
        game.onResume();
        game.switchQuality("GRADE_LEVEL_HD");
        game.sendPadKey(2);
        game.setAudioSwitch(false);
        HashMap<String, Object> media = new HashMap<>();
        media.put("frame_rate", 30);
        game.setMediaConfig(media);
        control.state.onPlayState(1301, null);
        assertTrue(BeetEvent.isRunning);
        control.playData.onPingUpdate(40);
        control.state.onPlayState(1401, Error.newInstance(0, " released"));
        assertFalse(BeetEvent.isRunning);
        game.stopGame();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("start 7", "pause", "resume", "quality GRADE_LEVEL_HD", "key 2", "audio false",
                "media {frame_rate=30}", "stop"), control.calls);
        assertEquals(Arrays.asList("ping 40", "1301", "1401 released"), seen);
        await(() -> event("beet"));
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
        for (int type : new int[]{2, 2, 1}) { // a start after a stop receives again
            CloudMessage.getInstance().setTypeVersion(type);
            GameController game = apply(PKG);
            game.registerCloudMessageListener(listener);
            await(() -> CloudMessage.getInstance().isConnected() ? true : null);
            game.sendCloudMessage("{\"type\":" + type + "}");
            assertEquals("third {\"type\":" + type + "}", got.poll(10, TimeUnit.SECONDS));
            game.sendVmsMockMsg("{\"imei\":\"1\"}");
            assertEquals("200071 {\"imei\":\"1\"}", got.poll(10, TimeUnit.SECONDS));
            game.stopGame();
        }
        CloudMessage.getInstance().setTypeVersion(2);
    }

    @Test
    public void eventReporterPostsWellNamedEventsToCollect() throws Exception {
        EventReporter.sendEvent("GAME_START");
        EventReporter.sendEvent("GAME_LEVEL_UP", new JSONObject().put("level", 3));
        JSONObject event = await(() -> event("APP_GAME_LEVEL_UP"));
        assertEquals(3, event.getJSONObject("body").getInt("level"));
        assertEquals(CORP, event.getJSONObject("head").getString("corpkey"));
        assertNull(event("APP_GAME_START"));
    }

    @Test
    public void firstFrameReportPostsTheApplyTicket() {
        GameController game = apply(PKG);
        AtomicReference<String> got = new AtomicReference<>();
        KpPassCMWManager.getInstance().reportStatus(TestPass.last.data.ticket, (code, msg) -> got.set(code + " " + msg));
        assertEquals("0 ok", await(got::get));
        got.set(null);
        KpPassCMWManager.getInstance().reportStatus("no-such-ticket", (code, msg) -> got.set(code + " " + msg));
        assertEquals("1 unknown ticket", await(got::get));
        game.stopGame();
    }
}
