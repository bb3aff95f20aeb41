package com.sybedor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.belvazo.GameSdkTest;
import com.belvazo.msdk.PluginBelvaZoCore;
import com.belvazo.msdk.SQSplitChannelUtils;
import com.sybedor.game.shanyan.ShanYan;
import com.sybedor.game.utils.SharedUtils;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloudstub.StubRun;
import kp.cloud.game.GameInfo;
import kp.cloud.game.Params;
import kp.cloud.game.activity.PlayActivity;
import kp.cloud.game.databus.DataBus;

/** The app shell's jobs under the app's own Application, with the stand-in cloud server. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest extends StubRun {
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A file that ends as an APK does, with an empty comment, stamped with the channel if one is given. */
    private static File apk(String channel) throws Exception {
        File apk = File.createTempFile("game", ".apk");
        // Ten bytes beginning with the zip end signature PK 5 6, which is enough for
        // splitChannelTouTiao to return true.
        Files.write(apk.toPath(), new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0});
        if (channel != null) {
            assertTrue(SQSplitChannelUtils.splitChannelTouTiao(apk.getPath(), channel));
        }
        return apk;
    }

    @Test
    public void appStartSetsUpTheSdkAndTracksDownloads() throws Exception {
        // These values were set when the Application started, and are read before any test changes
        // them.
        assertEquals("kpdemocorp", Enviroment.getInstance().getmCorpKey());
        assertEquals(1001, Enviroment.getInstance().getmGameGId());
        assertTrue(GameSdkTest.logs("BelvaZoSDK", "JrttReporter init").contains("JrttReporter init"));
        // Before consent Bugly has not started, so its app id is still unknown.
        assertEquals("unknown", CrashReport.getAppID());

        // The app, installed from an APK stamped with its channel, stamps a downloaded game once opened.
        app().getApplicationInfo().sourceDir = apk("123_456").getPath();
        File game = apk(null);
        Map<String, Object> state = new HashMap<>();
        // Each row is a download state plus an optional extra key: state 1 alone, 2 with an error,
        // 3 alone, and 4 with the path of the downloaded game. The map accumulates, so the error
        // entry is still present in states 3 and 4.
        for (Object[] change : new Object[][]{{1, null}, {2, "error"}, {3, null}, {4, "path"}}) {
            state.put("state", change[0]);
            if (change[1] != null) {
                state.put((String) change[1], change[1].equals("path") ? game.getPath() : "disk full");
            }
            // A copy is posted each time, so observers see a snapshot of that step even though the
            // map changes afterwards.
            DataBus.get().with("downloadState", Map.class).setValue(new HashMap<>(state));
        }
        // Waits for the cloud_open_game track, after which the other tracks and the stamp are
        // expected to be in place.
        List<String> tracks = GameSdkTest.logs("BelvaZoSDK", "cloud_open_game");
        assertTrue(tracks.contains("track cloud_download_succ 下载成功 null"));
        assertTrue(tracks.contains("track cloud_download_fail 下载失败 {ext=disk full}"));
        assertTrue(tracks.contains("track cloud_cancel_install 取消安装 null"));
        String stamp = "{\"hume_channel_id\": \"123_456\"}";
        // The 30-character JSON is followed by char 30 (its length), then a NUL char and the
        // literal ltlovezh at the very end of the file.
        assertTrue(new String(Files.readAllBytes(game.toPath()), StandardCharsets.UTF_8)
                .endsWith(stamp + (char) stamp.length() + "\0ltlovezh"));

        // Bugly starts on a launch after consent.
        Thread.UncaughtExceptionHandler jvm = Thread.getDefaultUncaughtExceptionHandler();
        // Consent is stored, then onCreate runs again so the Application goes through its start
        // path with consent given.
        SharedUtils.setAgreeFlag(app());
        app().onCreate();
        Thread.setDefaultUncaughtExceptionHandler(jvm); // Bugly's would end the test JVM at any later thread's crash
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    }

    @Test
    public void launcherAsksConsentOnceThenStartsThePlayScreen() {
        EmptyStartGameActivity first = Robolectric.buildActivity(EmptyStartGameActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyDialog && privacy.isShowing());
        TextView argument = privacy.findViewById(R.id.argument);
        // links[1] is the second clickable span in the agreement text. It opens WebViewActivity
        // with the user page URL.
        ClickableSpan[] links = ((Spanned) argument.getText()).getSpans(0, argument.length(), ClickableSpan.class);
        links[1].onClick(argument);
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://elb3.example/user", page.getStringExtra("url"));
        // Cancel finishes the launcher without starting anything.
        privacy.findViewById(R.id.login_demo_privace_cancel).performClick();
        assertTrue(first.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());

        EmptyStartGameActivity second = Robolectric.buildActivity(EmptyStartGameActivity.class).setup().get();
        // Consent was refused, so a new launcher shows the dialog again. Pressing ensure starts
        // the play screen once the looper runs.
        ShadowDialog.getLatestDialog().findViewById(R.id.login_demo_privacy_ensure).performClick();
        idle();
        Intent play = shadowOf(app()).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("kpdemocorp", play.getStringExtra(PlayActivity.EXTRA_CORPID));
        GameInfo game = play.getParcelableExtra(PlayActivity.EXTRA_GAME);
        assertEquals("com.demo.cloudgame", game.pkgName);
        assertTrue(game.gameLoadingCover > 0);
        Params params = (Params) play.getSerializableExtra(PlayActivity.EXTRA_PARAMS);
        // The launcher passes these options through the mContainer map of Params.
        assertEquals(true, params.mContainer.get("skipCheckLocalPackage"));
        assertEquals("{}", params.mContainer.get("vmsMockInfo"));
        assertTrue(second.isFinishing());

        // Later launches skip the dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(EmptyStartGameActivity.class).setup();
        idle();
        // No new dialog was created, so the latest one is still the earlier dialog, while an
        // activity was started directly.
        assertEquals(shown, ShadowDialog.getLatestDialog());
        assertNotNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void sdkGatedPlayScreenAndItsMessageBridge() throws Exception {
        // Manifest services are created and made bindable before the play screen binds them.
        Start.hostServices(app());
        // Clearing the static flag forces the SDK to initialise again. failInits(2) makes the next
        // two inits fail: the first screen sees one failure and is cancelled, the second screen
        // sees the other failure, and its retry is the third init, which succeeds.
        SanqiGameActivity.mSQInited = false;
        PluginBelvaZoCore.failInits(2);
        SanqiGameActivity cancelled = Robolectric.buildActivity(SanqiGameActivity.class).setup().get();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(cancelled.isFinishing());

        SanqiGameActivity screen = Robolectric.buildActivity(SanqiGameActivity.class).setup().get();
        ViewGroup stream = screen.findViewById(kp.cloud.game.R.id.play_container);
        idle();
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("初始化失败, 您需要重试吗？", shadowOf(failed).getMessage());
        // Half a second of real time followed by a drain shows that no device is attached while
        // the failure dialog is open.
        Thread.sleep(500);
        idle();
        assertEquals(0, stream.getChildCount()); // no device applied
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the successful retry, the stream view is added and shown.
        await(() -> stream.getChildCount() > 0 && stream.getChildAt(0).isShown()); // the game plays

        // A cloud message for the SDK reaches it, and its answer goes back to the cloud.
        List<Object> sent = new ArrayList<>();
        Observer<Object> observer = sent::add;
        // The observer is registered before the message goes in, so the SDK's answer is caught.
        DataBus.get().with("thirdMsgSend").observeForever(observer);
        DataBus.get().with("thirdMsgReceived", String.class)
                .setValue("{\"action\":\"sq_sdk_msg\",\"method\":\"login$Context_SQResultListener\"}");
        idle();
        DataBus.get().with("thirdMsgSend").removeObserver(observer);
        // The answer carries the same action, code 1, and the user id that login stored.
        JSONObject answer = new JSONObject((String) sent.get(0));
        assertEquals("sq_sdk_msg", answer.getString("action"));
        assertEquals(1, answer.getInt("code"));
        assertEquals(app().getSharedPreferences("sq_prefs", 0).getString("userid", ""),
                answer.getJSONObject("data").getString("userid"));
        screen.onNoOpsTimeout(0, 0); // its game ends, as on an idle timeout (its onDestroy ends the process)
    }

    @Test
    public void oneKeyLoginAsBuiltSendsItsFailureToThirdMsgSend() throws Exception {
        List<Object> sent = new ArrayList<>();
        Observer<Object> observer = sent::add;
        DataBus.get().with("thirdMsgSend").observeForever(observer);
        try {
            // The login attempt fails as built. That failure must come back on thirdMsgSend with
            // action shanyan, code 0, and code 1002 in its msg.
            new ShanYan(app(), "kpdemocorp").loginMethod();
            idle();
        } finally {
            // The observer is removed in finally, so a failing call does not leave it attached to
            // the shared bus.
            DataBus.get().with("thirdMsgSend").removeObserver(observer);
        }
        JSONObject answer = new JSONObject((String) sent.get(0));
        assertEquals("shanyan", answer.getString("action"));
        assertEquals(0, answer.getInt("code"));
        assertTrue(answer.getString("msg").startsWith("code:1002"));
    }
}
