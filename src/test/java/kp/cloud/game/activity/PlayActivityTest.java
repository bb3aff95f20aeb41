package kp.cloud.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cloudstub.StubRun.event;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.renranex.kputils.common.util.FileUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import cloudstub.CollectArea;
import cloudstub.GameArea;
import cloudstub.StubRun;
import kp.cloud.game.GameInfo;
import kp.cloud.game.Params;
import kp.cloud.game.R;
import kp.cloud.game.databus.DataBus;
import kp.cloud.game.download.DownloadController;
import kp.cloud.game.download.DownloadTask;
import kp.cloud.game.net.AppInfoConfig;
import kp.cloud.game.ui.mini.view.FloatDownView;
import kp.cloud.game.ui.mini.view.FloatMenuView;
import kp.cloud.game.utils.ProferencesUtils;
import renranex.game.kit.CloudMessage;
import renranex.game.kit.TestPass;
import renranex.game.lib.core.err.Error;

/** The play screen's jobs, started as the app starts it, against the stand-in cloud server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayActivityTest {
    private static final String CORP = "kpdemocorp";
    private static final String PKG = "com.demo.cloudgame";
    private ServiceController<DownloadTask> download;
    private final List<Map<?, ?>> downloadStates = new ArrayList<>();
    private final Observer<Map> downloadObserver = downloadStates::add;

    @BeforeClass
    public static void startStub() throws Exception {
        StubRun.startForTestPass();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        StubRun.stop();
    }

    @Before
    public void setUp() {
        // The host's part: the download service bound and started, a mobile network, a full disk.
        download = Robolectric.buildService(DownloadTask.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), DownloadTask.class),
                download.get().onBind(null));
        network(ConnectivityManager.TYPE_MOBILE);
        disk(0);
        TestPass.first();
        TestPass.last = null;
        DataBus.get().with("downloadState", Map.class).observeForever(downloadObserver);
    }

    @After
    public void tearDown() {
        DataBus.get().with("downloadState", Map.class).removeObserver(downloadObserver);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    private static void disk(int megabytes) {
        ShadowStatFs.registerStats(FileUtil.getDownloadDir(app()), megabytes * 256, megabytes * 256, megabytes * 256);
    }

    private static ActivityController<PlayActivity> launch(Params params) {
        GameInfo game = new GameInfo();
        game.gid = 1001;
        game.pkgName = PKG;
        game.name = "Demo Game";
        Intent intent = new Intent(app(), PlayActivity.class).putExtra(PlayActivity.EXTRA_CORPID, CORP)
                .putExtra(PlayActivity.EXTRA_GAME, game).putExtra(PlayActivity.EXTRA_PARAMS, params);
        return Robolectric.buildActivity(PlayActivity.class, intent).setup();
    }

    /** Waits until the game started on the test pass, with the app config in, and reports it playing. */
    private TestPass.Control play(PlayActivity activity) {
        TestPass.Control control = await(() -> TestPass.last);
        await(() -> control.calls.contains("start " + R.id.play_container) && AppInfoConfig.getExitAlertNum(activity) > 0);
        control.state.onPlayState(1301, null);
        await(() -> !activity.findViewById(R.id.layoutLoading).isShown());
        TestPass.last = null;
        return control;
    }

    /** Waits, handing started services their command as the system would, until the value is there. */
    private <T> T await(Supplier<T> value) {
        return StubRun.await(() -> {
            Intent started = shadowOf(app()).getNextStartedService();
            if (started != null && DownloadTask.class.getName().equals(started.getComponent().getClassName())) {
                download.withIntent(started).startCommand(0, 1);
            }
            return value.get();
        });
    }

    private static String text(Object window, int id) {
        View view = window instanceof Dialog ? ((Dialog) window).findViewById(id) : ((PlayActivity) window).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static boolean shown(PlayActivity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    /** The play screen's own layer of that type. */
    private static <T extends View> T layer(PlayActivity activity, Class<T> type) {
        ViewGroup content = activity.findViewById(R.id.content_view);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getClass() == type) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void withoutExtrasOnlyAToastShows() {
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).setup().get();
        assertEquals("请传入游戏参数！", ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.play_container));
        assertNull(shadowOf(app()).getNextStartedService());
        assertNull(TestPass.last);
    }

    @Test
    public void playStartsAfterInfoInitAndTimeCheckAndRetryReloadsAfterAnError() {
        System.setProperty("cloudstub.devices", "0");
        PlayActivity activity = launch(new Params()).get();
        assertTrue(await(() -> shown(activity, R.id.tvMiniRetry)));
        assertEquals("游戏加载失败，再给一次机会嘛，拜托拜托～", text(activity, R.id.tvMiniLoadDesc));
        System.clearProperty("cloudstub.devices");
        activity.findViewById(R.id.tvMiniRetry).performClick();
        TestPass.Control control = await(() -> TestPass.last);
        await(() -> control.calls.contains("start " + R.id.play_container));
        assertEquals("kp-" + PKG, activity.mGameInfo.kpGameId);
        ProgressBar bar = activity.findViewById(R.id.seekbarMiniLoading);
        await(() -> bar.getProgress() > 5000 && text(activity, R.id.tvMiniProValue).matches("[5-9]\\d%"));
        assertEquals("游戏启动中，请耐心等待～", text(activity, R.id.tvMiniLoadDesc));
    }

    @Test
    public void playStatesLifecycleAndTheIdleTimeout() {
        ActivityController<PlayActivity> screen = launch(new Params());
        PlayActivity activity = screen.get();
        TestPass.Control control = play(activity);
        assertEquals(View.VISIBLE, layer(activity, FloatMenuView.class).getVisibility());
        screen.pause().resume();
        control.playData.onNoOpsTimeout(1, 300);
        String timeout = activity.getString(R.string.error_game_timeout_noops);
        await(() -> timeout.equals(text(activity, R.id.tvMiniLoadDesc)));
        assertTrue(shown(activity, R.id.tvMiniRetry));
        control.state.onPlayState(1401, null); // the stop released the device
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tvMiniRetry).performClick();
        TestPass.Control next = play(activity);
        next.state.onPlayState(1304, Error.newInstance(1304, "trial used up"));
        await(() -> shown(activity, R.id.tvMiniDown) && !shown(activity, R.id.tvMiniRetry));
        assertEquals("您免费云体验已用完，\n请更新完整移动端继续游戏", text(activity, R.id.tvMiniLoadDesc));
        screen.destroy();
        assertEquals(Arrays.asList("start " + R.id.play_container, "pause", "resume", "stop"), control.calls);
        assertEquals(Arrays.asList("start " + R.id.play_container, "stop", "stop"), next.calls);
    }

    @Test
    public void backShowsRecommendedGamesUpToTheDailyCapAndAPickedGameIsPlayed() {
        PlayActivity activity = launch(new Params()).get();
        TestPass.Control control = play(activity);
        RecyclerView list = await(() -> {
            activity.onBackPressed();
            RecyclerView shown = dialog().findViewById(R.id.list);
            if (!shown.isShown()) {
                dialog().dismiss(); // the list is not in yet
                return null;
            }
            shadowOf(Looper.getMainLooper()).idle();
            return shown;
        });
        assertEquals(3, list.getAdapter().getItemCount());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("{\"" + today + "\":1}", ProferencesUtils.getString(activity, "kp_game_exit_dialog_num", null));
        list.measure(0, 0);
        list.layout(0, 0, 600, 400);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Arrays.asList("start " + R.id.play_container, "stop"), control.calls);
        control.state.onPlayState(1401, null);
        TestPass.Control next = play(activity);
        assertTrue(next.data.deviceid.contains(GameArea.GAMES[1]));
        ProferencesUtils.setString(activity, "kp_game_exit_dialog_num", "{\"" + today + "\":3}");
        activity.onBackPressed();
        assertTrue(dialog().findViewById(R.id.text_layout).isShown());
        assertFalse(dialog().findViewById(R.id.list).isShown());
        dialog().findViewById(R.id.exit_game).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void floatMenuShowsThePingAndDrivesTheGame() {
        PlayActivity activity = launch(new Params().put("miniAppVersion", "1.2.3")).get();
        TestPass.Control control = play(activity);
        FloatMenuView menu = layer(activity, FloatMenuView.class);
        new Thread(() -> control.playData.onPingUpdate(45)).start();
        await(() -> "45ms".equals(((TextView) menu.findViewById(R.id.floating_text)).getText().toString()));
        menu.getChildAt(0).performClick();
        Dialog items = dialog();
        assertEquals("版本 1.2.3", text(items, R.id.tvMenuVersion));
        for (int id : new int[]{R.id.tvMenuQuality, R.id.tvMenuAudio, R.id.tvMenuBack}) {
            items.findViewById(id).performClick();
        }
        assertEquals(Arrays.asList("quality GRADE_LEVEL_FHD", "audio true", "key 2"), control.calls.subList(1, 4));
        items.findViewById(R.id.tvMenuResize).performClick();
        ViewGroup.LayoutParams video = activity.findViewById(R.id.play_container).getLayoutParams();
        assertTrue(video.width > 0 && Math.abs(video.width * 16 - video.height * 9) < 32); // fitted to 9:16
        items.findViewById(R.id.tvMenuResize).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.width);
        items.findViewById(R.id.tvMenuRecord).performClick();
        await(() -> event("APP_RECORD_CLICK_STARTBTN"));
        menu.getChildAt(0).performClick();
        dialog().findViewById(R.id.tvMenuExit).performClick();
        assertTrue(dialog().findViewById(R.id.exit_game).isShown());
    }

    @Test
    public void pingsAreReportedByTensAndSetTheDownloadSpeed() throws Exception {
        PlayActivity activity = launch(new Params()).get();
        TestPass.Control control = play(activity);
        Thread pings = new Thread(() -> {
            for (int ping : new int[]{30, 40, 50, 60, 70, 80, 90, 100, 110, 200}) {
                control.playData.onPingUpdate(ping);
            }
        });
        pings.start();
        pings.join();
        JSONObject body = await(() -> event("gmnet")).getJSONObject("body");
        assertEquals("200 30 83", body.get("rttMax") + " " + body.get("rttMin") + " " + body.get("rttAvg"));
        java.lang.reflect.Field field = DownloadTask.class.getDeclaredField("mController");
        field.setAccessible(true);
        DownloadController speed = (DownloadController) field.get(download.get());
        assertEquals(-1, speed.getSpeedPerSecond()); // 200 ms: unlimited
        control.playData.onPingUpdate(120);
        assertEquals(512 * 1024, speed.getSpeedPerSecond());
    }

    @Test
    public void theFullApkDownloadsWhilePlayingAfterTheStorageCheckWithPauseResumeAndInstall() throws Exception {
        PlayActivity activity = launch(new Params().put("wifiAutoDownload", false)).get();
        TestPass.Control control = play(activity);
        View button = ((ViewGroup) layer(activity, FloatDownView.class)).getChildAt(0);
        button.performClick(); // no room for the APK
        assertEquals("手机存储空间不足，请清理出更多空间后再下载完整版游戏", text(dialog(), R.id.tvContent));
        dialog().dismiss();
        disk(100);
        button.performClick();
        Dialog playDown = dialog();
        disk(1); // the disk fills before the download starts
        playDown.findViewById(R.id.layoutDownloadLimit).performClick();
        Map<?, ?> failed = await(() -> downloadStates.isEmpty() ? null : downloadStates.get(0));
        assertEquals(2, failed.get("state"));
        button.performClick();
        assertEquals("手机存储空间不足，请清理出 2.0MB 空间后再下载完整版游戏", text(dialog(), R.id.tvContent));
        dialog().dismiss();
        disk(100);
        control.playData.onPingUpdate(120); // limited to 512 KB/s
        playDown.findViewById(R.id.layoutProgress).performClick(); // retry
        await(() -> text(playDown, R.id.tvDesc).matches("正在低速更新，已更新[1-9]\\d?%...") && rateShown(activity));
        playDown.findViewById(R.id.layoutProgress).performClick(); // pause
        await(() -> !download.get().isRunning());
        assertTrue(text(playDown, R.id.tvDesc).startsWith("已暂停更新"));
        control.playData.onPingUpdate(200);
        playDown.findViewById(R.id.layoutDownloadFull).performClick(); // resume at full speed
        await(() -> downloadStates.size() == 2);
        assertEquals(1, downloadStates.get(1).get("state"));
        File apk = new File(download.get().getDownloadInfo(activity.mGameInfo.downloadUrl).getFileSavePath());
        assertEquals(GameArea.APK_SIZE, apk.length()); // resumed where the pause left it
        assertEquals((byte) (PKG.hashCode() + (GameArea.APK_SIZE - 1) * 31), Files.readAllBytes(apk.toPath())[GameArea.APK_SIZE - 1]);
        assertEquals("立即安装", text(playDown, R.id.tvTextFull));
        button.performClick(); // install
        assertEquals(Arrays.asList(4, apk.getPath()), Arrays.asList(downloadStates.get(2).get("state"), downloadStates.get(2).get("path")));
        Intent installer = shadowOf(app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        playDown.findViewById(R.id.ivDel).performClick();
        assertEquals(3, downloadStates.get(3).get("state"));
    }

    private static boolean rateShown(PlayActivity activity) {
        ViewGroup content = activity.findViewById(R.id.content_view);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child.getClass() == TextView.class && child.isShown()) {
                return ((TextView) child).getText().toString().matches("下载: \\d+(KB|\\.\\dMB)/s");
            }
        }
        return false;
    }

    @Test
    public void thirdPartyMessagesGoToTheCloudAndComeBackOnTheBus() {
        PlayActivity activity = launch(new Params()).get();
        play(activity);
        await(() -> CloudMessage.getInstance().isConnected());
        List<String> received = new ArrayList<>();
        Observer<String> observer = received::add;
        DataBus.get().with("thirdMsgReceived", String.class).observeForever(observer);
        DataBus.get().with("thirdMsgSend", String.class).setValue("not json");
        String msg = "{\"action\":\"sq_sdk_msg\",\"n\":1}";
        new Thread(() -> DataBus.get().<String>with("thirdMsgSend", String.class).setValue(msg)).start();
        await(() -> received.contains(msg));
        DataBus.get().with("thirdMsgReceived", String.class).removeObserver(observer);
        assertFalse(received.contains("not json"));
        await(() -> event("APP_THIRDMSG_SEND_START"));
    }

    @Test
    public void aChangeToWifiIsReportedOnceAndStartsTheDownload() throws Exception {
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the network at start
        disk(100);
        PlayActivity activity = launch(new Params()).get();
        play(activity);
        network(ConnectivityManager.TYPE_WIFI);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app().sendBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION));
        await(() -> downloadStates.size() == 1);
        // The network at start, then Wi-Fi; the second broadcast of the change is not reported.
        await(() -> CollectArea.EVENTS.stream().filter(e -> e.optJSONObject("body") != null
                && "onChange".equals(e.optJSONObject("body").optString("position"))).count() == 2);
        JSONObject wifi = event("APP_INFO_NET_TYPE").getJSONObject("body");
        assertEquals("1 1", wifi.get("wifi") + " " + wifi.get("mobileToWifi"));
    }
}
