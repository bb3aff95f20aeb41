/*
 * Drives PlayActivity end to end under Robolectric against the CloudStub server that StubRun runs.
 * It covers loading and retry, the play lifecycle and idle timeout, the exit dialog with
 * recommended games, the float menu, ping reports and download speed, the APK download with
 * storage checks, third-party messages and network changes. setUp supplies what the host would:
 * DownloadTask bound for bindService, a mobile network and no free disk. Each test opens the
 * screen through launch, then play waits for the game stream through awaitHosted, which also hands
 * queued start commands to the download service. Results are read from downloadStates, CollectArea
 * events, PlaySdkManager flags and the views.
 */
package kp.cloud.game.activity;

import static com.yd.elvetia.gameboxlib.impl.DeviceControlImplTest.sdkOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.mci.play.PlaySdkManager;
import com.renranex.kputils.common.util.FileUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import cloudstub.CloudStub;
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

/** The play screen's jobs, started as the app starts it, against the stand-in cloud server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayActivityTest extends StubRun {
    private static final String CORP = "kpdemocorp";
    private static final String PKG = "com.demo.cloudgame";
    /**
     * Created once per test; its binder answers the screen's bindService, and awaitHosted feeds it
     * the start intents the screen queues.
     */
    private ServiceController<DownloadTask> download;
    /**
     * Every map posted on the downloadState bus key, in order; tests read it by position, so each
     * state change must arrive exactly once.
     */
    private final List<Map<?, ?>> downloadStates = new ArrayList<>();
    private final Observer<Map> downloadObserver = downloadStates::add;
    /**
     * Every screen launched in the test, so tearDown can stop any game still running.
     */
    private final List<ActivityController<PlayActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // The host's part: the download service bound and started, a mobile network, a full disk.
        download = Robolectric.buildService(DownloadTask.class).create();
        // Robolectric binds no services by itself; this makes bindService for DownloadTask connect
        // to the created service's binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), DownloadTask.class),
                download.get().onBind(null));
        network(ConnectivityManager.TYPE_MOBILE);
        // No free space at start, so the first download click meets the storage dialog.
        disk(0);
        CloudStub.setLatency(0);
        // Observed forever because no lifecycle owner exists here; tearDown removes the observer
        // so the next test does not keep adding to a stale list.
        DataBus.get().with("downloadState", Map.class).observeForever(downloadObserver);
    }

    @After
    public void tearDown() {
        DataBus.get().with("downloadState", Map.class).removeObserver(downloadObserver);
        // Only screens that got a device control have a game to stop; this ends play that a test
        // left running without destroying its screen.
        screens.stream().filter(screen -> screen.get().mDeviceControl != null).forEach(screen -> screen.get().mDeviceControl.stopGame());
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
        // Robolectric's StatFs uses 4096-byte blocks, so 256 blocks make one megabyte; total, free
        // and available space are all set to the same size.
        ShadowStatFs.registerStats(FileUtil.getDownloadDir(app()), megabytes * 256, megabytes * 256, megabytes * 256);
    }

    private ActivityController<PlayActivity> launch(Params params) {
        GameInfo game = new GameInfo();
        game.gid = 1001;
        game.pkgName = PKG;
        game.name = "Demo Game";
        // Carries the corp key, a game with id, package and name, and the caller's Params: the
        // three extras the screen reads.
        Intent intent = new Intent(app(), PlayActivity.class).putExtra(PlayActivity.EXTRA_CORPID, CORP)
                .putExtra(PlayActivity.EXTRA_GAME, game).putExtra(PlayActivity.EXTRA_PARAMS, params);
        // setup runs create, start and resume, so the screen has begun loading by the time launch
        // returns.
        screens.add(Robolectric.buildActivity(PlayActivity.class, intent).setup());
        return screens.get(screens.size() - 1);
    }

    /** Waits until the game plays on the BDAI pass library, with the app config in; its stream. */
    private PlaySdkManager play(PlayActivity activity) throws Exception {
        // Needs both the loading layer gone and a positive exit-alert count from AppInfoConfig, so
        // tests may rely on the app config once play returns.
        awaitHosted(() -> !shown(activity, R.id.layoutLoading) && AppInfoConfig.getExitAlertNum(activity) > 0);
        // sdkOf reaches the PlaySdkManager beneath the inner device controller, whose flags the
        // tests read.
        return sdkOf(activity.mDeviceControl.getInnerDeviceController());
    }

    /** Waits until the float menu shows a ping of at least that many milliseconds, which the screen has handled. */
    private void awaitPing(PlayActivity activity, int atLeast) {
        TextView ping = layer(activity, FloatMenuView.class).findViewById(R.id.floating_text);
        // The label must be digits followed by ms before it is parsed, so an empty or other label
        // keeps the wait going instead of throwing.
        awaitHosted(() -> ping.getText().toString().matches("\\d+ms") && Integer.parseInt(ping.getText().toString().replace("ms", "")) >= atLeast);
    }

    /** Waits, handing started services their command as the system would, until the value is there. */
    private <T> T awaitHosted(Supplier<T> value) {
        return await(() -> {
            // Robolectric records startService calls instead of running them. Each poll takes one
            // queued intent and, if it targets DownloadTask, delivers it as onStartCommand with
            // flags 0 and start id 1.
            Intent started = shadowOf(app()).getNextStartedService();
            if (started != null && DownloadTask.class.getName().equals(started.getComponent().getClassName())) {
                download.withIntent(started).startCommand(0, 1);
            }
            // Read after the command, so a value that depends on the download service sees its
            // effect in the same poll.
            return value.get();
        });
    }

    private static String text(Object window, int id) {
        // Works for both a dialog and the activity because each looks the id up in its own view
        // tree.
        View view = window instanceof Dialog ? ((Dialog) window).findViewById(id) : ((PlayActivity) window).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static boolean shown(PlayActivity activity, int id) {
        // isShown is true only if the view and every ancestor are visible and the view is attached
        // to a window.
        return activity.findViewById(id).isShown();
    }

    /** The play screen's own layer of that type. */
    private static <T extends View> T layer(PlayActivity activity, Class<T> type) {
        ViewGroup content = activity.findViewById(R.id.content_view);
        for (int i = 0; i < content.getChildCount(); i++) {
            // Matches the exact class, so a subclass is not returned; null when the screen has no
            // such layer.
            if (content.getChildAt(i).getClass() == type) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    private static Dialog dialog() {
        // The most recently shown dialog, so each check relies on the click before it having
        // opened the dialog meant.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void withoutExtrasOnlyAToastShows() {
        // Built with no intent extras, so the screen must stop before inflating its play container
        // or starting any service.
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).setup().get();
        assertEquals("请传入游戏参数！", ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.play_container));
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void playStartsAfterInfoInitAndTimeCheckAndRetryReloadsAfterAnError() throws Exception {
        // While this property is set the server has no devices, so the first apply fails and the
        // retry layer appears; clearing it before the click lets the retry succeed.
        System.setProperty("cloudstub.devices", "0");
        PlayActivity activity = launch(new Params()).get();
        assertTrue(awaitHosted(() -> shown(activity, R.id.tvMiniRetry)));
        assertEquals("游戏加载失败，再给一次机会嘛，拜托拜托～", text(activity, R.id.tvMiniLoadDesc));
        System.clearProperty("cloudstub.devices");
        activity.findViewById(R.id.tvMiniRetry).performClick();
        assertTrue(play(activity).playing);
        // kpGameId is filled during info init as the prefix kp- and the package, here
        // kp-com.demo.cloudgame.
        assertEquals("kp-" + PKG, activity.mGameInfo.kpGameId);
        assertTrue(((ViewGroup) activity.findViewById(R.id.play_container)).getChildAt(0).isShown());
    }

    @Test
    public void playStatesLifecycleAndTheIdleTimeout() throws Exception {
        ActivityController<PlayActivity> screen = launch(new Params());
        PlayActivity activity = screen.get();
        PlaySdkManager sdk = play(activity);
        assertEquals(View.VISIBLE, layer(activity, FloatMenuView.class).getVisibility());
        screen.pause();
        assertTrue(sdk.paused);
        screen.resume();
        assertFalse(sdk.paused);
        // Five minutes pass on the main looper with no touch; the apply's touch timeout turns this
        // into the no-ops error and a released SDK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300)); // the apply's touchTimeOut, untouched
        String timeout = activity.getString(R.string.error_game_timeout_noops);
        awaitHosted(() -> timeout.equals(text(activity, R.id.tvMiniLoadDesc)) && sdk.released);
        assertTrue(shown(activity, R.id.tvMiniRetry));
        activity.findViewById(R.id.tvMiniRetry).performClick();
        PlaySdkManager next = play(activity);
        // Back opens the exit dialog; destroying the screen under it must still release the second
        // stream.
        activity.onBackPressed(); // the screen closes under its exit dialog
        shadowOf(Looper.getMainLooper()).idle();
        screen.destroy();
        awaitHosted(() -> next.released);
    }

    @Test
    public void aScreenLeftWhileItsGameInfoLoadsAsksForNoDevice() throws Exception {
        PlayActivity first = launch(new Params()).get();
        play(first); // the SDK is inited
        // A second screen from the same intent is only created and then destroyed at once, while
        // its game info is still loading.
        ActivityController<PlayActivity> left = Robolectric.buildActivity(PlayActivity.class, first.getIntent()).create();
        left.destroy();
        // The info load still completes on the left screen after it is destroyed.
        awaitHosted(() -> ("kp-" + PKG).equals(left.get().mGameInfo.kpGameId));
        // A new screen gets a device within the time one apply takes, and the left screen never
        // acquires a device control.
        assertTrue(play(launch(new Params()).get()).playing); // as long as a device's apply takes
        assertNull(left.get().mDeviceControl);
    }

    @Test
    public void backShowsRecommendedGamesUpToTheDailyCapAndAPickedGameIsPlayed() throws Exception {
        PlayActivity activity = launch(new Params()).get();
        PlaySdkManager sdk = play(activity);
        // Back is pressed on each poll until the dialog's list is shown, dismissing the dialog
        // without it each time so only one dialog stays open.
        RecyclerView list = awaitHosted(() -> {
            activity.onBackPressed();
            RecyclerView shown = dialog().findViewById(R.id.list);
            if (!shown.isShown()) {
                dialog().dismiss(); // the list is not in yet
                return null;
            }
            // Lets the adapter's posted updates land before the item count is read.
            shadowOf(Looper.getMainLooper()).idle();
            return shown;
        });
        assertEquals(3, list.getAdapter().getItemCount());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The daily counter is JSON mapping today's date to how often the list was shown, here 1
        // after one showing.
        assertEquals("{\"" + today + "\":1}", ProferencesUtils.getString(activity, "kp_game_exit_dialog_num", null));
        // RecyclerView creates view holders only after a measure and layout pass; without one,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 600, 400);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking a game releases the current stream before the picked game is applied.
        awaitHosted(() -> sdk.released);
        play(activity);
        // The first list item is GameArea.GAMES[1], and the new device's padcode must contain it.
        assertTrue(activity.mDeviceControl.getPadcode().contains(GameArea.GAMES[1]));
        // With today's count set to 3 the cap is reached, so back shows only the text exit layout
        // and not the list.
        ProferencesUtils.setString(activity, "kp_game_exit_dialog_num", "{\"" + today + "\":3}");
        activity.onBackPressed();
        assertTrue(dialog().findViewById(R.id.text_layout).isShown());
        assertFalse(dialog().findViewById(R.id.list).isShown());
        dialog().findViewById(R.id.exit_game).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void floatMenuShowsThePingAndDrivesTheGame() throws Exception {
        CloudStub.setLatency(45);
        // The miniAppVersion param reaches the menu dialog's version line as 版本 1.2.3.
        PlayActivity activity = launch(new Params().put("miniAppVersion", "1.2.3")).get();
        PlaySdkManager sdk = play(activity);
        FloatMenuView menu = layer(activity, FloatMenuView.class);
        // Waits until the ping label reflects the 45 ms latency before the menu is opened.
        awaitPing(activity, 45);
        menu.getChildAt(0).performClick();
        Dialog items = dialog();
        assertEquals("版本 1.2.3", text(items, R.id.tvMenuVersion));
        // Quality, audio and back are each clicked once; their effects are checked on the
        // PlaySdkManager afterwards.
        for (int id : new int[]{R.id.tvMenuQuality, R.id.tvMenuAudio, R.id.tvMenuBack}) {
            items.findViewById(id).performClick();
        }
        assertEquals(3, sdk.videoLevel); // the grade after the apply's HD: SD
        assertFalse(sdk.audioOn);
        // Each recorded key event is an int pair; flattened, the back item must have sent exactly
        // these two events.
        assertArrayEquals(new int[]{0, 158, 1, 158}, sdk.keyEvents.stream().flatMapToInt(Arrays::stream).toArray());
        items.findViewById(R.id.tvMenuResize).performClick();
        ViewGroup.LayoutParams video = activity.findViewById(R.id.play_container).getLayoutParams();
        // Width times 16 equals height times 9 for an exact 9:16 box, so 540 by 960 gives 8640 on
        // both sides; a gap under 32 allows for rounding.
        assertTrue(video.width > 0 && Math.abs(video.width * 16 - video.height * 9) < 32); // fitted to 9:16
        items.findViewById(R.id.tvMenuResize).performClick();
        // The second click restores MATCH_PARENT on the same layout params object.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.width);
        items.findViewById(R.id.tvMenuRecord).performClick();
        // Recording shows only through the collect event it reports.
        awaitHosted(() -> event("APP_RECORD_CLICK_STARTBTN"));
        menu.getChildAt(0).performClick();
        dialog().findViewById(R.id.tvMenuExit).performClick();
        assertTrue(dialog().findViewById(R.id.exit_game).isShown());
    }

    @Test
    public void pingsAreReportedByTensAndSetTheDownloadSpeed() throws Exception {
        CloudStub.setLatency(105);
        PlayActivity activity = launch(new Params()).get();
        play(activity);
        // A fresh controller with default bands, set on the service so the screen's pings drive
        // it.
        DownloadController speed = new DownloadController(app());
        download.get().setController(speed);
        // Cleared so that the gmnet event found is one reported after the controller was attached.
        CollectArea.EVENTS.clear();
        JSONObject body = awaitHosted(() -> {
            // Advancing the looper a quarter second at a time lets the once-a-second pings build
            // up until a gmnet event reports them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // a ping each second
            return event("gmnet");
        }).getJSONObject("body");
        int max = body.getInt("rttMax");
        int min = body.getInt("rttMin");
        int avg = body.getInt("rttAvg");
        // Every ping includes the 105 ms latency, so all three values are at least 105 and ordered
        // min, avg, max.
        assertTrue(min >= 105 && min <= avg && avg <= max);
        assertEquals(512 * 1024, speed.getSpeedPerSecond()); // 101 to 150 ms
        CloudStub.setLatency(200);
        // At 200 ms latency the speed becomes unlimited, which getSpeedPerSecond reports as -1.
        awaitHosted(() -> speed.getSpeedPerSecond() == -1); // from 151 ms: unlimited
    }

    @Test
    public void theFullApkDownloadsWhilePlayingAfterTheStorageCheckWithPauseResumeAndInstall() throws Exception {
        CloudStub.setLatency(105); // limited to 512 KB/s
        // Turns off the Wi-Fi auto start, so only clicks start this download.
        PlayActivity activity = launch(new Params().put("wifiAutoDownload", false)).get();
        play(activity);
        awaitPing(activity, 105);
        View button = ((ViewGroup) layer(activity, FloatDownView.class)).getChildAt(0);
        // setUp left the disk at 0 MB, so the click opens the storage dialog instead of the
        // download dialog.
        button.performClick(); // no room for the APK
        assertEquals("手机存储空间不足，请清理出更多空间后再下载完整版游戏", text(dialog(), R.id.tvContent));
        dialog().dismiss();
        disk(100);
        button.performClick();
        Dialog playDown = dialog();
        // Shrunk to 1 MB after the dialog opens, so the download's own space check fails and posts
        // state 2 as the first state.
        disk(1); // the disk fills before the download starts
        playDown.findViewById(R.id.layoutDownloadLimit).performClick();
        Map<?, ?> failed = awaitHosted(() -> downloadStates.isEmpty() ? null : downloadStates.get(0));
        assertEquals(2, failed.get("state"));
        button.performClick();
        // After that failure, the message names the shortfall, 2.0MB.
        assertEquals("手机存储空间不足，请清理出 2.0MB 空间后再下载完整版游戏", text(dialog(), R.id.tvContent));
        dialog().dismiss();
        disk(100);
        playDown.findViewById(R.id.layoutProgress).performClick(); // retry
        // Waits for low-speed progress from 1 to 99 percent and a visible rate label, so the pause
        // lands mid-download.
        awaitHosted(() -> text(playDown, R.id.tvDesc).matches("正在低速更新，已更新[1-9]\\d?%...") && rateShown(activity));
        playDown.findViewById(R.id.layoutProgress).performClick(); // pause
        // The pause counts only once the service reports it is no longer running.
        awaitHosted(() -> !download.get().isRunning());
        assertTrue(text(playDown, R.id.tvDesc).startsWith("已暂停更新"));
        CloudStub.setLatency(200);
        // At 200 ms the speed is unlimited, so the full-speed resume finishes and posts state 1 as
        // the second state.
        playDown.findViewById(R.id.layoutDownloadFull).performClick(); // resume at full speed
        awaitHosted(() -> downloadStates.size() == 2);
        assertEquals(1, downloadStates.get(1).get("state"));
        File apk = new File(download.get().getDownloadInfo(activity.mGameInfo.downloadUrl).getFileSavePath());
        assertEquals(GameArea.APK_SIZE, apk.length()); // resumed where the pause left it
        // The last byte must match the pattern the server writes at that offset, the package hash
        // plus offset times 31 cut to a byte, so data written at the wrong offset would differ.
        assertEquals((byte) (PKG.hashCode() + (GameArea.APK_SIZE - 1) * 31), Files.readAllBytes(apk.toPath())[GameArea.APK_SIZE - 1]);
        assertEquals("立即安装", text(playDown, R.id.tvTextFull));
        button.performClick(); // install
        // Install posts state 4 with the file path, then starts the package installer.
        assertEquals(Arrays.asList(4, apk.getPath()), Arrays.asList(downloadStates.get(2).get("state"), downloadStates.get(2).get("path")));
        Intent installer = shadowOf(app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // Deleting posts state 3 as the fourth recorded state.
        playDown.findViewById(R.id.ivDel).performClick();
        assertEquals(3, downloadStates.get(3).get("state"));
    }

    private static boolean rateShown(PlayActivity activity) {
        ViewGroup content = activity.findViewById(R.id.content_view);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // The rate label is taken to be the first visible plain TextView in the content view;
            // the exact class check skips subclasses.
            if (child.getClass() == TextView.class && child.isShown()) {
                // After the fixed prefix, accepts whole kilobytes or megabytes with one decimal,
                // such as 512KB/s or 1.5MB/s.
                return ((TextView) child).getText().toString().matches("下载: \\d+(KB|\\.\\dMB)/s");
            }
        }
        return false;
    }

    @Test
    public void thirdPartyMessagesGoToTheCloudAndComeBackOnTheBus() throws Exception {
        PlayActivity activity = launch(new Params()).get();
        play(activity);
        // Messages are sent only once the cloud message link reports connected.
        awaitHosted(() -> CloudMessage.getInstance().isConnected());
        List<String> received = new ArrayList<>();
        Observer<String> observer = received::add;
        DataBus.get().with("thirdMsgReceived", String.class).observeForever(observer);
        // Not JSON, so it must never come back on thirdMsgReceived.
        DataBus.get().with("thirdMsgSend", String.class).setValue("not json");
        String msg = "{\"action\":\"sq_sdk_msg\",\"n\":1}";
        // Sent from a worker thread, so the bus must accept the value off the main thread.
        new Thread(() -> DataBus.get().<String>with("thirdMsgSend", String.class).setValue(msg)).start();
        awaitHosted(() -> received.contains(msg));
        DataBus.get().with("thirdMsgReceived", String.class).removeObserver(observer);
        assertFalse(received.contains("not json"));
        // The send also reports its start event to collect.
        awaitHosted(() -> event("APP_THIRDMSG_SEND_START"));
    }

    @Test
    public void aChangeToWifiIsReportedOnceAndStartsTheDownload() throws Exception {
        // A sticky broadcast is kept, so the screen's receiver gets it on registering and reports
        // the network at start.
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the network at start
        disk(100);
        PlayActivity activity = launch(new Params()).get();
        play(activity);
        // Switches to Wi-Fi with two broadcasts for one change; since the disk now has room, the
        // change starts the download.
        network(ConnectivityManager.TYPE_WIFI);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app().sendBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION));
        awaitHosted(() -> downloadStates.size() == 1);
        // The network at start, then Wi-Fi; the second broadcast of the change is not reported.
        awaitHosted(() -> CollectArea.EVENTS.stream().filter(e -> e.optJSONObject("body") != null
                && "onChange".equals(e.optJSONObject("body").optString("position"))).count() == 2);
        JSONObject wifi = event("APP_INFO_NET_TYPE").getJSONObject("body");
        // The net type event marks both Wi-Fi and a move from mobile to Wi-Fi as 1.
        assertEquals("1 1", wifi.get("wifi") + " " + wifi.get("mobileToWifi"));
    }
}
