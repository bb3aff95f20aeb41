/*
 * Exercises the BDAI pass library under Robolectric, with the cloud side answered by the cloudstub
 * areas. One test feeds DeviceManager.initLib incomplete credentials. One starts a
 * BdAiDeviceControl built by hand on a DeviceInfo without any SDK init. The last runs the full
 * path from GameBoxManager init through applyCloudDevice to a GameController, then checks what
 * reached the cloud device, what the streaming SDK recorded and that the device is released on
 * stop. Results arrive through callbacks, so each check first polls with await.
 */
package renranex.game.lib.pass.bdai;

import static com.yd.elvetia.gameboxlib.impl.DeviceControlImplTest.sdkOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;

import com.mci.play.PlaySdkManager;
import com.yd.elvetia.gameboxlib.impl.DeviceControlImpl;
import com.yd.elvetia.gameboxlib.impl.model.DeviceInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import cloudstub.GameBoxArea;
import cloudstub.StubRun;
import renranex.game.kit.GameBoxManager;
import renranex.game.kit.GameController;
import renranex.game.kit.GameInfo;
import renranex.game.kit.PlayDataListener;
import renranex.game.lib.core.analytics.event.BeetEvent;
import renranex.game.lib.core.inter.BaseDeviceManager;
import renranex.game.lib.core.inter.SDKParams;
import renranex.game.lib.core.log.Logger;

/** The BDAI pass library as the SDK joins it, and the SDK's play facade (GameController) over it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BdAiTest extends StubRun {
    /**
     * Corporate key given to every init, and the kpck value inside kpPass in the credentials test.
     */
    private static final String CORP = "kpdemocorp";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Blocks until the init callback has delivered a code, whatever it is, so a failed init shows
     * up only in the steps that follow.
     */
    private void initSdk() throws Exception {
        AtomicReference<Integer> got = new AtomicReference<>();
        GameBoxManager.getInstance().init(app, CORP, (code, msg) -> got.set(code));
        await(() -> got.get() != null);
    }

    /**
     * The BDAI manager registered in BaseDeviceManager's container; get() throws
     * NoSuchElementException when none is registered, so this is used only after initSdk.
     */
    private static BaseDeviceManager bdai() {
        return BaseDeviceManager.getContainer().stream().filter(m -> "BDAI".equals(m.sdkType())).findFirst().get();
    }

    /**
     * Two inits on one fresh DeviceManager, each missing a credential: a lone corpKey lacks kpck,
     * and a kpPass JSON with only kpck lacks ak and sk. Both answer 1102, and the list keeps their
     * order.
     */
    @Test
    public void withoutCredentialsInitAnswers1102() {
        List<String> got = new ArrayList<>();
        DeviceManager bdai = new DeviceManager();
        try {
            bdai.initLib(app, new SDKParams("corpKey", CORP), (code, msg) -> got.add(code + " " + msg));
            bdai.initLib(app, new SDKParams("kpPass", "{\"kpck\":\"" + CORP + "\"}"), (code, msg) -> got.add(code + " " + msg));
        } finally {
            // Detached in finally, so the manager is let go even when an init throws before the
            // assert.
            bdai.detach();
        }
        assertEquals(Arrays.asList("1102 Params must contains kpck", "1102 Params must contains ak sk"), got);
    }

    @Test
    public void aDeviceWhoseDefaultLevelIsNoGradePlays() throws Exception {
        Logger.init(app, null);
        // Shaped like the {status, data:{padCode, deviceToken}} answer that GameBoxArea.resource
        // builds, but with an empty token object and no groupId.
        DeviceInfo device = new DeviceInfo("com.demo.cloudgame", "{\"status\":0,\"data\":{\"deviceToken\":\"{}\",\"padCode\":\"pad-1\"}}",
                new ArrayList<>());
        device.setDefaultGameQualityIndex(0);
        BdAiDeviceControl control = new BdAiDeviceControl(app, "com.demo.cloudgame", new DeviceControlImpl(app, device, true), null);
        // Copy-on-write, because the listener may add states while await reads the list.
        List<Integer> states = new CopyOnWriteArrayList<>();
        control.setPlayStateListener((code, error) -> states.add(code));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // startGame is given this view id, so the container must be the activity's content before
        // the start.
        container.setId(42);
        activity.setContentView(container);
        control.sendMockDeviceInfo("-1");
        control.startGame(activity, 42);
        await(() -> states.contains(1301));
        control.stopGame();
    }

    @Test
    public void aBdaiDeviceFromTheApplyPlaysIsControlledAndStops() throws Exception {
        initSdk();
        // The private application field is read by reflection because the phone permission and ids
        // must be set on that Application's shadow, not on the test's own.
        Field held = DeviceManager.class.getDeclaredField("application"); // the first init's, in this JVM
        held.setAccessible(true);
        Application phone = (Application) held.get(bdai());
        // The permission is granted first so that the library's phone-id reads are allowed; the
        // padInfo asserts below expect exactly these two ids.
        shadowOf(phone).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) phone.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("860000000000001");
        shadowOf(telephony).setSubscriberId("460001234567890");
        GameInfo game = new GameInfo();
        // The first game of GameArea.GAMES, whose gid is 1001.
        game.pkgName = "com.demo.cloudgame";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Object[]> applied = new AtomicReference<>();
        // The callback's code goes to slot 0 and the controller to slot 1.
        GameBoxManager.getInstance().applyCloudDevice(activity, game, (code, controller) -> applied.set(new Object[]{code, controller}));
        await(() -> applied.get() != null);
        assertEquals(1201, applied.get()[0]);
        GameController controller = (GameController) applied.get()[1];

        List<Integer> states = new CopyOnWriteArrayList<>();
        List<Integer> pings = new CopyOnWriteArrayList<>();
        List<Long> noOps = new CopyOnWriteArrayList<>();
        controller.registerPlayStateListener((code, msg) -> states.add(code));
        controller.registerPlayDataListener(new PlayDataListener() {
            public void onPlayInfo(String info) {
            }

            public void onPingUpdate(int ping) {
                pings.add(ping);
            }

            public boolean onNoOpsTimeout(int type, long seconds) {
                noOps.add(seconds);
                return true;
            }
        });
        FrameLayout container = new FrameLayout(activity);
        container.setId(42);
        activity.setContentView(container);
        controller.startGame(activity, 42);
        await(() -> states.contains(1301) && !pings.isEmpty()); // and the round trip to the cloud device
        assertTrue(BeetEvent.isRunning);
        // GameBoxArea stores padInfo under the pad code when /device/updateBaseInfo arrives.
        JSONObject padInfo = GameBoxArea.DEVICES.get(controller.getPadcode()).padInfo; // sent before the start
        assertEquals("860000000000001", padInfo.getString("imei"));
        assertEquals("460001234567890", padInfo.getString("imsi"));
        // The PlaySdkManager behind the inner controller, whose fields record what the library
        // asked the streaming SDK to do.
        PlaySdkManager sdk = sdkOf(controller.getInnerDeviceController());
        assertEquals(2, sdk.videoLevel); // the apply's quality: HD
        assertTrue(sdk.audioOn);

        // Quality, audio and key changes are checked only after the pause and resume: SD must give
        // videoLevel 3, against 2 for HD.
        controller.switchQuality("GRADE_LEVEL_SD");
        controller.setAudioSwitch(false);
        controller.sendPadKey(2);
        controller.onPause();
        assertTrue(sdk.paused);
        controller.onResume();
        assertEquals(3, sdk.videoLevel);
        assertFalse(sdk.audioOn);
        // sendPadKey(2) must record two events with code 158, the first with 0 and the second with
        // 1, flattened here into one array.
        assertArrayEquals(new int[]{0, 158, 1, 158}, sdk.keyEvents.stream().flatMapToInt(Arrays::stream).toArray());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300)); // the apply's touchTimeOut
        // The single entry shows the no-operation timer fired once in the 300 idle seconds,
        // passing 300.
        assertEquals(Arrays.asList(300L), noOps);

        // Stopping must give state 1401, end BeetEvent, release the SDK and send a "beet" event.
        controller.stopGame();
        await(() -> states.contains(1401));
        assertFalse(BeetEvent.isRunning);
        assertTrue(sdk.released);
        await(() -> event("beet"));
        // GameBoxArea drops the pad code only on /device/disconnect/apply, which for a user's
        // lease also adds the played time to KitArea's count.
        await(() -> !GameBoxArea.DEVICES.containsKey(controller.getPadcode()));
    }
}
