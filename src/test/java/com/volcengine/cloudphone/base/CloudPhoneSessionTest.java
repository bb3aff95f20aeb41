/*
 * Runs a whole cloud-phone session under Robolectric and checks each feature by the JSON messages
 * exchanged with the pod. play() inits the SDK and completes that init through the download
 * callback. It then builds a controller from a pass-device record, starts it in an activity and
 * waits for play state 1301 before every test. sent() and last() pick the app's messages out of
 * pod.received by op_type, while podSends() delivers a pod message and drains the main looper.
 * release() stops the engine and detaches the manager after each test, and the shared told list
 * keeps every report to the app in arrival order.
 */
package com.volcengine.cloudphone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ss.bytertc.engine.handler.IRTCEngineEventHandler;
import com.ss.bytertc.engine.l;
import com.volcengine.androidcloud.common.ErrorCode;
import com.volcengine.androidcloud.common.log.PerformanceStats;
import com.volcengine.androidcloud.common.utils.Utils;
import com.volcengine.cloudcore.download.DownloadListener;
import com.volcengine.cloudcore.download.DownloadRequest;
import com.volcengine.cloudcore.download.DownloadTask;
import com.volcengine.cloudcore.download.Downloader;
import com.volcengine.cloudphone.apiservice.ICommonDataChannel;
import com.volcengine.cloudphone.apiservice.IMessageChannel;
import com.volcengine.cloudphone.apiservice.outinterface.InitListener;
import com.volcengine.cloudphone.gamepad.GamePadService;
import com.volcengine.phone.VePhoneEngine;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.clipboard.ClipboardSync;
import app.phoneview.api.PlayerContext;

import cloudstub.PodArea;
import cloudstub.StubRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowVibrator;

import renranex.game.lib.core.bean.AppInfo;
import renranex.game.lib.core.inter.IDeviceControl;
import renranex.game.lib.core.inter.SDKParams;
import renranex.game.lib.core.kp.net.PassDeviceResponseBean;
import renranex.game.lib.core.log.Logger;
import renranex.game.lib.pass.ve.VeDeviceController;
import renranex.game.lib.pass.ve.VeDeviceManager;

/**
 * A cloud-phone session as the app runs one: the VOLC pass library inits the SDK (which fails at
 * the engine's native-library check; the test then takes the download path's success), builds a
 * controller for a pass device, and starts it in an activity's container. The pod start goes to
 * the stand-in cloud server, the room to the RTC stand-in, whose pod the test plays: what the app
 * sends the pod is in pod.received, what the pod sends goes through pod.send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudPhoneSessionTest extends StubRun {
    /**
     * The engine is a singleton, so every test shares this instance, which is why release()
     * releases it after each one.
     */
    private final VePhoneEngine engine = VePhoneEngine.getInstance();
    /** What the app is told: play states and data from the controller, "init ..." from the SDK. */
    private final List<String> told = new CopyOnWriteArrayList<>();
    private VeDeviceManager manager;
    private VeDeviceController controller;
    private Activity activity;
    private FrameLayout container;
    private l.Pod pod;

    @Before
    public void play() throws Exception {
        Logger.init(app(), null);
        AppInfo.init(app(), new HashMap<>());
        manager = new VeDeviceManager();
        // The init result is handed over through a queue; poll waits up to 20 s and returns null
        // on timeout, which then fails the comparison.
        BlockingQueue<String> init = new LinkedBlockingQueue<>();
        manager.initLib(app(), new SDKParams("corpKey", "corp"), (code, msg) -> init.add(code + " " + msg));
        // The init must fail with exactly this code and message; the setup depends on that failure
        // and completes the init by hand below.
        assertEquals("1102 code = 2400; errorMsg = ERROR_MESSAGE_FAILED_TO_DOWNLOAD_SO_STRING", init.poll(20, TimeUnit.SECONDS));
        // Behind the native-library check, as its download path goes on when it succeeds.
        Field impl = VePhoneEngine.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        // mImpl is private, so reflection fetches the engine's CloudManager; calling onSuccess
        // directly puts "init success" first in told, as the first test expects.
        new SoDownloadCallback((CloudManager) impl.get(engine), new InitListener() {
            @Override
            public void initSuccess() {
                told.add("init success");
            }

            @Override
            public void initFail(int code, String message) {
                told.add("init fail " + code);
            }
        }).onSuccess();

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        // The container gets an explicit id because startGame looks it up in the activity by id.
        container.setId(0x7f0a0001);
        activity.setContentView(container);
        controller = control(PodArea.secretKey("ak-1"));
        controller.startGame(activity, container.getId());
        // Every test begins after this wait, so told starts with "init success" and "state 1301"
        // and the pod is taken only once play has been reached.
        await(() -> told.contains("state 1301"));
        pod = l.pod();
    }

    @After
    public void release() {
        engine.release();
        manager.detach();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A controller for a pass device whose resource holds the given secret key, telling the test. */
    private VeDeviceController control(String sk) throws Exception {
        PassDeviceResponseBean.PassData data = new PassDeviceResponseBean.PassData();
        data.iaas = "VOLC";
        data.deviceid = "device-1";
        data.appConfig = new PassDeviceResponseBean.AppConfig();
        data.appConfig.voiceStatus = 1;
        data.appConfig.foregroundTimeout = 300;
        data.resource = new JSONObject().put("productId", "product-1").put("appId", "app-1").put("ak", "ak-1")
                .put("sk", sk).put("sessionId", "session-1").put("userId", "user-1");
        VeDeviceController[] built = new VeDeviceController[1];
        // The build callback stores the controller in a one-slot array that is read right away, so
        // the callback must have run before buildDeviceControl returns.
        manager.buildDeviceControl("{\"pkgName\":\"com.demo.cloudgame\"}", data, (code, control, error) ->
                built[0] = (VeDeviceController) control);
        // Each play state becomes "state <code>", plus the error's code when there is one, as in
        // "state 1401 2" after a stop.
        built[0].setPlayStateListener((code, error) -> told.add("state " + code + (error == null ? "" : " " + error.code)));
        built[0].setPlayDataListener(new IDeviceControl.PlayDataListener() {
            @Override
            public void onPlayInfo(String info) {
                told.add("info " + info);
            }

            @Override
            public void onPingUpdate(int ping) {
                told.add("ping " + ping);
            }

            @Override
            public boolean onNoOpsTimeout(int type, long seconds) {
                told.add("no-ops " + type + " " + seconds);
                return true;
            }
        });
        return built[0];
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The wait is bounded in real time: each round sleeps 5 ms so other threads can progress,
        // then runs the main-looper tasks, and fails with "timed out" after 10 s.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void podSends(String message) {
        pod.send(message);
        idle();
    }

    /** The messages the app sent the pod with this op_type, in order. */
    private List<JSONObject> sent(int opType) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // pod.received is read in sending order, so the returned list keeps that order.
        for (String message : pod.received) {
            JSONObject json = new JSONObject(message);
            if (json.getInt("op_type") == opType) {
                found.add(json);
            }
        }
        return found;
    }

    /** The event_data of the last message with this op_type, sent as an object or as JSON text. */
    private JSONObject last(int opType) throws Exception {
        List<JSONObject> found = sent(opType);
        // With no matching message this reads index -1 and throws, failing the calling test.
        Object data = found.get(found.size() - 1).get("event_data");
        // Handles both forms that event_data takes: a nested object, or JSON text that is parsed
        // here.
        return data instanceof JSONObject ? (JSONObject) data : new JSONObject((String) data);
    }

    private CloudPhoneView phoneView() {
        // Returns the first CloudPhoneView in the container, or null once play has removed it.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof CloudPhoneView) {
                return (CloudPhoneView) container.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void startAsksThePodStartServiceAndPlaysItsRoom() throws Exception {
        assertEquals(Arrays.asList("init success", "state 1301"), told);
        assertEquals(4, engine.getStatus());
        assertEquals(pod.uid, engine.getPodInfo().getPod_user_id());
        assertEquals("720x1280", engine.getCurrentResolutionInfo().getResolution());
        // Once the first frame is in: the local capabilities and the keyboard protocol.
        assertEquals(7, last(11).getInt("local_capabilities"));
        assertEquals("3", last(3).getString("version"));
        assertNotNull(phoneView().mRenderView);

        // A request signed with another key is refused.
        engine.stop();
        // This controller is built with a secret key other than the one the server side accepts,
        // so its start must fail.
        control("another key").startGame(activity, container.getId());
        // Waits for a fourth report and expects it to be 1302 carrying the network error's code.
        await(() -> told.size() > 3);
        assertEquals("state 1302 " + ErrorCode.ERROR_NET_WORK_ERROR.first, told.get(3));
    }

    @Test
    public void theControllerLogsNoneOfThePhonesIds() throws Exception {
        // A known ANDROID_ID and INFO-level logging make any controller line carrying the id
        // visible; the finally block restores ERROR even if the start fails.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        Logger.getLogger().setLevel(Logger.LEVEL_INFO);
        try {
            engine.stop();
            control(PodArea.secretKey("ak-1")).startGame(activity, container.getId());
            await(() -> told.size() > 3);
        } finally {
            Logger.getLogger().setLevel(Logger.LEVEL_ERROR);
        }
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.tag.endsWith(".VeDeviceController")
                && log.msg.contains("android-id-1")));
    }

    @Test
    public void aStartIsOneSessionUntilStoppedEvenWhileItsPodIsAskedFor() throws Exception {
        engine.stop();
        String sk = PodArea.secretKey("ak-1");
        control(sk).startGame(activity, container.getId());
        // A second start while the first is still asking for its pod throws
        // IllegalArgumentException instead of opening another session.
        assertThrows(IllegalArgumentException.class, () -> control(sk).startGame(activity, container.getId()));
        // The setup's 1301 sits at index 1, so one at a higher index means the new start reached
        // play.
        await(() -> told.lastIndexOf("state 1301") > 1);
        // Stopped at once: the pod is still asked for, and its answer, which comes after the stop, is dropped.
        engine.stop();
        control(sk).startGame(activity, container.getId());
        engine.stop();
        // Keeps the main looper running for 3 s of real time, so the pod answer that arrives after
        // the stop is processed and dropped.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            idle();
        }
        // Status 2 and no pod show that the late answer did not restart play.
        assertEquals(2, engine.getStatus());
        assertNull(l.pod());
    }

    @Test
    public void stopLeavesTheRoomAndReleaseEndsTheSdk() {
        CloudPhoneView view = phoneView();
        controller.stopGame();
        // The stop is reported synchronously: the last report is there without draining the
        // looper.
        assertEquals("state 1401 2", told.get(told.size() - 1));
        assertEquals(2, engine.getStatus());
        assertNull(l.pod());
        // The view's delay-probe loop ends with it.
        assertNull(view.mHandler);
        // Release takes the status from 2 down to 1.
        engine.release();
        assertEquals(1, engine.getStatus());
    }

    @Test
    public void pauseHoldsThePodsMediaAndTheSensorsUntilResume() throws Exception {
        Sensor accelerometer = accelerometer();
        engine.enableAccelSensor(true);
        // Pausing sets the status to 8 and sends the pod exactly one op_type 8 message.
        controller.pauseGame();
        idle();
        assertEquals(8, engine.getStatus());
        assertEquals(1, sent(8).size());
        // A reading while paused sends no op_type 2 message.
        sensors().sendSensorEventToListeners(reading(accelerometer, 1, 2, 3));
        assertTrue(sent(2).isEmpty());

        // Resume brings the status back to 4, sends one op_type 9 message, and lets the same
        // reading through again.
        controller.resumeGame();
        idle();
        assertEquals(4, engine.getStatus());
        assertEquals(1, sent(9).size());
        sensors().sendSensorEventToListeners(reading(accelerometer, 1, 2, 3));
        assertEquals(1, sent(2).size());
    }

    private ShadowSensorManager sensors() {
        return shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
    }

    private Sensor accelerometer() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors().addSensor(sensor);
        return sensor;
    }

    private static SensorEvent reading(Sensor sensor, float x, float y, float z) {
        return SensorEventBuilder.newBuilder(sensor, new float[]{x, y, z}).setTimestamp(1).build();
    }

    @Test
    public void sensorReadingsThatChangeGoToThePod() throws Exception {
        Sensor accelerometer = accelerometer();
        engine.enableAccelSensor(true);
        // Of three readings, the second moves z by only 0.005 and is not sent, while the third
        // moves y from 2 to 3 and is; that makes two messages, the last carrying 3 at index 1.
        sensors().sendSensorEventToListeners(reading(accelerometer, 1, 2, 9.8f));
        sensors().sendSensorEventToListeners(reading(accelerometer, 1, 2, 9.805f));
        sensors().sendSensorEventToListeners(reading(accelerometer, 1, 3, 9.8f));
        assertEquals(2, sent(2).size());
        assertEquals("acceleration", last(2).getString("type"));
        assertEquals(3, last(2).getJSONArray("data").getDouble(1), 1e-4);

        // Once the accelerometer is disabled, further readings send nothing.
        engine.enableAccelSensor(false);
        sensors().sendSensorEventToListeners(reading(accelerometer, 5, 5, 5));
        assertEquals(2, sent(2).size());
    }

    @Test
    public void touchesGoToThePodUnlessIntercepted() throws Exception {
        CloudPhoneView view = phoneView();
        View render = view.mRenderView;
        // A point a quarter across and halfway down the render view, so the pod should receive
        // normalised coordinates 0.25 and 0.5.
        float x = render.getLeft() + render.getWidth() / 4f;
        float y = render.getTop() + render.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Touches are sent as a JSON array in text form; the first message's first element is the
        // down.
        JSONObject touch = new JSONArray(sent(0).get(0).getString("event_data")).getJSONObject(0);
        assertEquals(0.25, touch.getDouble("x"), 0.01);
        assertEquals(0.5, touch.getDouble("y"), 0.01);
        assertEquals(MotionEvent.ACTION_DOWN, touch.getInt("action"));

        // With interception on, the up is not sent and only the earlier down remains.
        engine.setInterceptTouchEvent(true);
        assertTrue(engine.isInterceptTouch());
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(1, sent(0).size());
    }

    @Test
    public void keysAndVolumeArePressedOnThePod() throws Exception {
        // sendPadKey(2) and volumeUp each send a down (action 0) and then an up (action 1), making
        // four op_type 1 messages with back first.
        controller.sendPadKey(2);
        engine.volumeUp();
        List<JSONObject> keys = sent(1);
        assertEquals(4, keys.size());
        int[][] expected = {{0, KeyEvent.KEYCODE_BACK}, {1, KeyEvent.KEYCODE_BACK}, {0, KeyEvent.KEYCODE_VOLUME_UP},
                {1, KeyEvent.KEYCODE_VOLUME_UP}};
        for (int i = 0; i < expected.length; i++) {
            JSONObject key = new JSONObject(keys.get(i).getString("event_data"));
            assertEquals(expected[i][0], key.getInt("action"));
            assertEquals(expected[i][1], key.getInt("key_code"));
        }
    }

    @Test
    public void thePodsTextFieldIsMirroredInTheLocalKeyboard() throws Exception {
        EditText input = null;
        // The last EditText among the phone view's children is taken as the local copy of the
        // pod's text field.
        for (int i = 0; i < phoneView().getChildCount(); i++) {
            if (phoneView().getChildAt(i) instanceof EditText) {
                input = (EditText) phoneView().getChildAt(i);
            }
        }
        // The first pod message sets up the field with hint "name" and text "he"; the second
        // replaces the text with "hello".
        podSends("{\"command\":0,\"data\":{\"inputType\":1,\"imeOptions\":6,\"hintText\":\"name\"},\"currentText\":\"he\"}");
        podSends("{\"command\":1,\"currentText\":\"hello\",\"selectionStart\":5}");
        assertEquals("hello", input.getText().toString());
        assertEquals("name", input.getHint().toString());

        // A local edit sends the whole text, "hello!", as op_type 3, not just the appended
        // character.
        input.append("!");
        assertEquals("hello!", last(3).getString("charSequence"));
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(EditorInfo.IME_ACTION_DONE, last(3).getInt("actionId"));
        // This pod message is answered with a single op_type 4 message.
        podSends("{\"command\":3,\"tempt\":true}");
        assertEquals(1, sent(4).size());

        // This pod message clears the local field.
        podSends("{\"command\":2}");
        assertEquals("", input.getText().toString());
        // With the local keyboard off, the pod's field is not mirrored.
        engine.enableLocalKeyboard(false);
        podSends("{\"command\":1,\"currentText\":\"hidden\"}");
        assertEquals("", input.getText().toString());
    }

    @Test
    public void thePodsLocationRequestsGetFixesWhileAllowed() throws Exception {
        String start = "{\"command\":9,\"provider\":\"gps\",\"interval\":1000,\"smallestDisplacement\":0,\"numUpdates\":0}";
        podSends(start);
        // No location permission yet, so this fix is not sent.
        fix(1, 2);
        // The SDK's application is the first one of the run.
        shadowOf(Utils.getApp()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        podSends(start);
        fix(3, 4);
        // With permission granted, the fix at 3, 4 was still dropped until location service is
        // enabled; only 48.85, 2.35 goes out, and after command 10 the fix at 5, 6 does not.
        engine.enableLocationService(true);
        podSends(start);
        fix(48.85, 2.35);
        podSends("{\"command\":10}");
        fix(5, 6);

        assertEquals(1, sent(12).size());
        assertEquals(48.85, last(12).getDouble("latitude"), 1e-9);
        assertEquals(2.35, last(12).getDouble("longitude"), 1e-9);
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(1000);
        location.setElapsedRealtimeNanos(1000);
        // The shadow location manager delivers the fix to the registered listeners, and the looper
        // is drained so the resulting message is sent before returning.
        shadowOf((LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    @Test
    public void theGamepadsSticksTriggersAndButtonsReachThePod() throws Exception {
        GamePadService pad = engine.getGamePadService();
        // Stick values scale to ±32767: 0.5 gives 16383 (16383.5 cut down) and -1 gives -32767.
        pad.sendGamePadRockerEvent(0.5f, -1, 0, 1);
        assertEquals(16383, last(10).getInt("left_x"));
        assertEquals(-32767, last(10).getInt("left_y"));
        // Triggers scale to 0..255: 0.5 on L2 gives 127 on the left trigger, and the right trigger
        // stays 0.
        pad.sendRtRbLtLb(KeyEvent.KEYCODE_BUTTON_L2, 0.5f);
        assertEquals(127, last(10).getInt("left_t"));
        assertEquals(0, last(10).getInt("right_t"));
        pad.sendKeyEvent(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_UP);
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, last(1).getInt("key_code"));
        assertEquals(KeyEvent.ACTION_UP, last(1).getInt("action"));
    }

    @Test
    public void aClaritySwitchIsAskedOfThePodWhichAnswers() throws Exception {
        // Asking for GRADE_LEVEL_SD sends clarity 3 to the pod as op_type 20.
        controller.switchQuality("GRADE_LEVEL_SD");
        assertEquals(3, last(20).getInt("clarity"));
        engine.getClarityService().setStreamProfileChangeListener((success, from, current) ->
                told.add((success ? "switched " : "kept ") + from + "->" + current));
        // Result 0 is reported as a switch from 4 to 3; result 2 is reported as kept, and also as
        // play state 1302 with the clarity-switch error code.
        podSends("{\"command\":20,\"data\":{\"result\":0,\"from\":4,\"current\":3}}");
        podSends("{\"command\":20,\"data\":{\"result\":2,\"from\":3,\"current\":3}}");
        assertEquals(Arrays.asList("switched 4->3", "kept 3->3", "state 1302 " + ErrorCode.ERROR_GAME_POD_STREAM_CLARITY_SWITCH.first),
                told.subList(told.size() - 3, told.size()));
    }

    @Test
    public void theMessageChannelShakesHandsAcksAndTimesOut() throws Exception {
        IMessageChannel channel = engine.getMessageChannel();
        channel.setMessageListener(new IMessageChannel.IMessageReceiver() {
            @Override
            public void ready() {
                told.add("ready");
            }

            @Override
            public void onReceiveMessage(IMessageChannel.IChannelMessage message) {
                told.add(message.getSendUserId() + ": " + message.getPayload());
            }

            @Override
            public void onSentResult(boolean success, String mid) {
                told.add((success ? "delivered " : "lost ") + mid);
            }

            @Override
            public void onError(int code, String message) {
                told.add("error " + code);
            }
        });
        // Sent before the pod's handshake, so the listener's first report is ERROR_NOT_READY.
        channel.sendMessage("early", false);
        // After the pod's type 4 packet, the app's first channel packet is type 3, its latest is
        // type 4, and ready is reported.
        podSends(channelMessage("{\"type\":4,\"user_id\":\"" + pod.uid + "\"}"));
        assertEquals(3, channelPacket(0).getInt("type"));
        assertEquals(4, channelPacket(-1).getInt("type"));
        IMessageChannel.IChannelMessage hello = channel.sendMessage("hello", true);
        assertEquals("hello", channelPacket(-1).getJSONObject("message").getString("text"));
        // The pod acks the mid of "hello", which is then reported delivered.
        podSends(channelMessage("{\"type\":1,\"ack_id\":\"" + hello.getMid() + "\"}"));
        // A pod message with mid m1 reaches the listener and is acked back with ack_id m1.
        podSends(channelMessage("{\"type\":0,\"user_id\":\"" + pod.uid + "\",\"message\":{\"mid\":\"m1\",\"text\":\"hi\",\"time\":5}}"));
        assertEquals("m1", channelPacket(-1).getString("ack_id"));
        // Channel data that is not JSON is reported as a parse error.
        podSends(channelMessage("not json"));
        IMessageChannel.IChannelMessage lost = channel.sendMessage("anyone?", true);
        // Advancing looper time by 30 s lets the unacked "anyone?" time out and be reported lost.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        // subList(2, ...) skips the two entries the setup left in told.
        assertEquals(Arrays.asList("error " + ErrorCode.ERROR_NOT_READY.first, "ready", "delivered " + hello.getMid(),
                pod.uid + ": hi", "error " + ErrorCode.ERROR_MESSAGE_FAILED_TO_PARSE_GAME_MSG.first, "lost " + lost.getMid()),
                told.subList(2, told.size()));
    }

    @Test
    public void ackedMessagesSentAtOnceAreAckedApart() throws Exception {
        IMessageChannel channel = engine.getMessageChannel();
        channel.setMessageListener(new IMessageChannel.IMessageReceiver() {
            @Override
            public void ready() {
            }

            @Override
            public void onReceiveMessage(IMessageChannel.IChannelMessage message) {
            }

            @Override
            public void onSentResult(boolean success, String mid) {
                told.add((success ? "delivered " : "lost ") + mid);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        // Two at a time, until two are sent within the same millisecond.
        List<String> delivered = new ArrayList<>();
        long start;
        // Each round sends two acked messages, and the loop ends once both fell in one
        // millisecond; the assertion caps it at 100 rounds.
        do {
            assertTrue(delivered.size() < 200);
            start = System.currentTimeMillis();
            delivered.add("delivered " + channel.sendMessage("one", true).getMid());
            delivered.add("delivered " + channel.sendMessage("two", true).getMid());
        } while (System.currentTimeMillis() != start);
        for (String result : delivered) {
            // substring(10) cuts "delivered " (ten characters) to get each mid, and each mid is
            // acked by its own pod message.
            podSends(channelMessage("{\"type\":1,\"ack_id\":\"" + result.substring(10) + "\"}"));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Every message must be reported delivered once, in sending order, so two sent in the same
        // millisecond cannot share a mid.
        assertEquals(delivered, told.subList(2, told.size()));
    }

    private static String channelMessage(String packet) throws Exception {
        // Wraps a channel packet as a command 21 pod message, with the packet carried as a string.
        return new JSONObject().put("command", 21).put("data", packet).toString();
    }

    /** The channel packet in the i-th op_type 21 message; a negative i counts from the end. */
    private JSONObject channelPacket(int i) throws Exception {
        List<JSONObject> found = sent(21);
        // For i = -1 this reads found.size() - 1, the latest packet.
        return new JSONObject(found.get(i < 0 ? found.size() + i : i).getString("event_data"));
    }

    @Test
    public void theCommonDataChannelCarriesPayloadsBothWays() throws Exception {
        ICommonDataChannel channel = engine.getCommonDataChannel();
        channel.addMessageListener(told::add);
        channel.sendMessage("first");
        channel.sendMessage("second", pod.uid);
        assertEquals("second", last(512).getString("payload"));
        // Consecutive sends carry consecutive seq numbers: the second is the first plus 1.
        assertEquals(new JSONObject(sent(512).get(0).get("event_data").toString()).getLong("seq") + 1,
                last(512).getLong("seq"));
        podSends("{\"command\":512,\"data\":{\"payload\":\"from pod\"}}");
        assertEquals("from pod", told.get(told.size() - 1));
    }

    @Test
    public void clipboardsSyncBothWaysWhileOn() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        engine.enableSyncClipBoard(true);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "copied here"));
        // A local copy is sent as op_type 17, with the text first in clipData.
        assertEquals("copied here", last(17).getJSONArray("clipData").getString(0));
        podSends("{\"command\":16,\"data\":{\"mimeType\":\"text/plain\",\"clipData\":[\"from pod\"]}}");
        assertEquals("from pod", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The pod's clip is set locally without being sent back, so there is still one op_type 17
        // message.
        assertEquals(1, sent(17).size());

        // With sync off, neither the local copy nor the pod's clip crosses over.
        engine.enableSyncClipBoard(false);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "kept local"));
        podSends("{\"command\":16,\"data\":{\"mimeType\":\"text/plain\",\"clipData\":[\"ignored\"]}}");
        assertEquals(1, sent(17).size());
        assertEquals("kept local", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theMicFollowsThePodsRequestsWhileAllowedAndAudioMutes() {
        engine.enableMic(true);
        // While the mic is enabled, subcmd 1 turns it on and subcmd 2 turns it off.
        podSends("{\"command\":12,\"subcmd\":1}");
        assertTrue(engine.isEnableMic());
        podSends("{\"command\":12,\"subcmd\":2}");
        assertFalse(engine.isEnableMic());
        // Disabled locally, the mic stays off whatever the pod asks.
        engine.enableMic(false);
        podSends("{\"command\":12,\"subcmd\":1}");
        assertFalse(engine.isEnableMic());
        engine.enableMic(true);

        // Switching audio off mutes the engine, and isAudioEnable reports false.
        controller.setAudioSwitch(false);
        assertTrue(engine.isAudioMuted());
        assertFalse(controller.isAudioEnable());
    }

    @Test
    public void thePodVibratesThePhoneWhileVibrationIsOn() {
        ShadowVibrator vibrator = shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE));
        // The phone vibrates for the timing the pod sends, 200 ms.
        podSends("{\"command\":6,\"type\":1,\"data\":{\"timing\":200,\"amplitude\":100}}");
        assertTrue(vibrator.isVibrating());
        assertEquals(200, vibrator.getMilliseconds());
        podSends("{\"command\":7}");
        assertFalse(vibrator.isVibrating());
        // With vibration disabled, the pod's next request leaves the vibrator off.
        engine.enableVibrator(false);
        podSends("{\"command\":6,\"type\":1,\"data\":{\"timing\":300,\"amplitude\":100}}");
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void thePodsAppIsLaunchedClosedAndRestarted() throws Exception {
        // Launch, close and restart all go out as op_type 6 and differ only in action: 1, 0 and 2.
        engine.launchApp("com.demo.cloudgame");
        assertEquals("com.demo.cloudgame", last(6).getString("game_pkg"));
        assertEquals(1, last(6).getInt("action"));
        engine.closeApp("com.demo.cloudgame");
        assertEquals(0, last(6).getInt("action"));
        engine.restart();
        assertEquals(2, last(6).getInt("action"));
    }

    @Test
    public void rotationLaysTheViewOutAgainAndThePodTurnsTheActivity() {
        ViewGroup.LayoutParams portrait = phoneView().getLayoutParams();
        assertTrue(portrait.width < portrait.height);
        // The controller hands the engine the activity's orientation on each layout.
        RuntimeEnvironment.setQualifiers("+land");
        // With the qualifiers switched to landscape, rotate(2) lays the phone view out wider than
        // it is tall.
        engine.rotate(2);
        idle();
        ViewGroup.LayoutParams landscape = phoneView().getLayoutParams();
        assertTrue(landscape.width > landscape.height);

        // The pod's orientation 0 turns the activity to sensor portrait.
        podSends("{\"command\":3,\"orientation\":0}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void statsReachTheAppAndTheDelayProbeIsAnsweredByThePodsVideo() throws Exception {
        IRTCEngineEventHandler.j room = new IRTCEngineEventHandler.j();
        room.g = 64;
        room.i = 2000;
        IRTCEngineEventHandler.n remote = new IRTCEngineEventHandler.n();
        remote.a = pod.uid;
        remote.c.a = 720;
        remote.c.b = 1280;
        remote.c.g = 1;
        remote.c.h = 80;
        remote.c.l = 42;
        remote.b.c = 5;
        remote.b.d = 300;
        l.handler().b(room);
        l.handler().a(remote);
        idle();
        // After both stats reports pass the looper, the ping reaches the play data listener and
        // the stall figures reach the view's PerformanceStats.
        assertTrue(told.contains("ping 42"));
        PerformanceStats stats = phoneView().mPerformanceStats;
        assertEquals(1, stats.getStallCount());
        assertEquals(80, stats.getStallDuration());

        List<String> delays = new CopyOnWriteArrayList<>();
        // Registered on the dispatcher singleton, so it hears the probe result of the running
        // engine.
        CoreEngineEventDispatcher.getInstance().addListener(new DefaultCoreEngineListener() {
            @Override
            public void onDetectDelayResult(boolean success, long cost, long delay, int frameIndex, int interval) {
                delays.add(success + " frame " + frameIndex);
            }
        });
        // The app's latest op_type 255 message carries the check_id, which the pod sends back in
        // its video metadata with frame_index 7.
        String probe = last(255).getString("check_id");
        pod.sendMetadata("{\"op_type\":255,\"check\":" + probe + ",\"frame_index\":7}");
        await(() -> !delays.isEmpty());
        assertEquals("true frame 7", delays.get(0));
    }

    @Test
    public void anIdlePodsExitIsTheNoOpsTimeout() {
        // Reason 3 is reported as no-ops type 1 with 300 s, the foregroundTimeout the controller
        // was built with, and the pod is gone afterwards.
        podSends("{\"command\":8,\"data\":{\"reason\":3}}");
        assertEquals("no-ops 1 300", told.get(told.size() - 1));
        assertNull(l.pod());
    }

    /** A clip message from the pod carrying this text. */
    private static String podClip(String text) {
        // Builds the same command 16 message the clipboard test sends, with the text as the only
        // clip item.
        return "{\"command\":16,\"data\":{\"mimeType\":\"text/plain\",\"clipData\":[\"" + text + "\"]}}";
    }

    @Test
    public void aSyncOfAnEmptyClipboardOrAnUnsupportedCopyLosesNoClip() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        engine.enableSyncClipBoard(true);
        // A resume syncs the local clipboard, empty here; the pod's clip still lands.
        controller.pauseGame();
        idle();
        controller.resumeGame();
        idle();
        podSends(podClip("from pod"));
        assertEquals("from pod", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The pod's newer clip, not taken while sync is off, is not overwritten by an image copied here.
        engine.enableSyncClipBoard(false);
        podSends(podClip("newer"));
        engine.enableSyncClipBoard(true);
        clipboard.setPrimaryClip(new ClipData(null, new String[]{"image/png"}, new ClipData.Item("picture")));
        // No op_type 17 at all: neither the empty-clipboard sync nor the image copy sent anything.
        assertTrue(sent(17).isEmpty());
    }

    @Test
    public void clipboardSyncWithoutAnActivityOrAnEngineSendsNothing() {
        ClipboardSync sync = new ClipboardSync();
        // The context has a container but no activity and no engine; the test passes if
        // scheduling, copying and release throw nothing.
        sync.init(new PlayerContext(app(), null, null, new CloudConfig.Builder().container(new FrameLayout(app()))
                .enableSyncClipBoard(true).build(), null, null, null, null));
        sync.scheduleSync();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "copied"));
        sync.release();
    }

    @Test
    public void aStopBeforeARotationIsLaidOutEndsThePlayCleanly() {
        // The stop comes before the looper runs the rotation's layout, so when that queued work
        // runs the view is already gone.
        engine.rotate(2);
        engine.stop();
        idle();
        assertNull(phoneView());
    }

    /** The download path's downloader tells of success once the file is whole, and a second start writes it again. */
    @Test
    public void aDownloadIsWholeWhenItsSuccessIsTold() throws Exception {
        File file = new File(app().getFilesDir(), "icon.png");
        BlockingQueue<Long> sizes = new LinkedBlockingQueue<>();
        Downloader downloader = DownloadRequest.with(app()).url("https://api.cloudgame.example/kp/img/com.demo.cloudgame/icon.png")
                .name(file.getName()).savePath(file.getParent()).retryCount(3).listener(new DownloadListener() {
                    @Override
                    public void onSuccess(DownloadTask task) {
                        sizes.add(file.length());
                    }

                    @Override
                    public void onError(DownloadTask task, Exception exception) {
                        sizes.add(-1L);
                    }

                    @Override
                    public void onStart(DownloadTask task) {
                    }
                });
        downloader.start();
        // Waits up to 20 s for the first result, which is the file's length at the moment success
        // is reported.
        Long whole = sizes.poll(20, TimeUnit.SECONDS);
        // A second start on the same downloader writes the file again; its success must report the
        // same length, and the file must keep that length.
        downloader.start();
        assertEquals(whole, sizes.poll(20, TimeUnit.SECONDS));
        assertEquals(whole.longValue(), file.length());
    }
}
