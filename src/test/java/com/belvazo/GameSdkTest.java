/*
 * Exercises the game SDK through its demo MainActivity and through direct BelvaZoCore calls.
 * Results are read from the latest toast, the sq_prefs shared preferences and Robolectric's
 * captured logs. logs polls one tag's log through StubRun.await until some message contains the
 * given text, so asserts can wait for work that finishes away from the main looper. The demo test
 * walks through login, account change, pay, role data, app config and six action buttons, then the
 * back dialog and logout. The second test covers purchase reporting by paid state and the media
 * refer read from a channel stamped into the APK.
 */
package com.belvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.belvazo.main.MainActivity;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.PluginBelvaZoCore;
import com.belvazo.msdk.SQSplitChannelUtils;
import com.belvazo.msdk.api.SQResultListener;
import com.sdk.jrtt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.stream.Collectors;

import cloudstub.StubRun;

/** The game SDK's demo screen and the Toutiao reporter, over the SDK stand-in and the stand-in cloud server. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkTest extends StubRun {
    /** The messages of the tag, once one holds the text. */
    public static List<String> logs(String tag, String text) {
        // Returns every message of the tag, not only the matching ones, and fails through await
        // after 20 s if none matches. An empty text matches any message, so logs(tag, "") waits
        // for at least one message.
        return StubRun.await(() -> {
            List<String> msgs = ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
            return msgs.stream().anyMatch(m -> m.contains(text)) ? msgs : null;
        });
    }

    /**
     * Clicks the view, drains the main looper so the click's handlers and posted work run, and
     * returns the newest toast. If this tap shows no toast, that may be an earlier tap's toast.
     */
    private static String tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void demoScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("初始化完成", ShadowToast.getTextOfLatestToast());

        String login = tap(activity, R.id.loginBtn);
        // The user id that login stored is read back, so the toast and the later account change
        // can be checked against it.
        String userid = activity.getSharedPreferences("sq_prefs", 0).getString("userid", "");
        assertTrue(login, login.startsWith("登陆成功") && login.contains("userid:" + userid));
        // The register upload is expected to be logged with a null payload.
        assertTrue(logs("SQAdEventManager", "upload register").contains("upload register null"));
        String changed = tap(activity, R.id.changeAccountBtn);
        assertTrue(changed, changed.startsWith("主动切换账号成功"));
        // The account change must store a user id different from the one login stored.
        assertNotEquals(userid, activity.getSharedPreferences("sq_prefs", 0).getString("userid", ""));
        assertEquals("支付未完成", tap(activity, R.id.payBtn));
        tap(activity, R.id.submitDataBtn);
        assertTrue(logs("BelvaZoSDK", "submitRoleInfo").stream().anyMatch(m -> m.contains("roleId=yourRoleId")));
        assertEquals("gid:1001 \npid:1\nrefer:media_ad_3001", tap(activity, R.id.getappconfigBtn));
        int[] actions = {R.id.action_fort, R.id.action_chapter, R.id.action_barrack, R.id.action_soldier,
                R.id.action_kill, R.id.action_monster};
        for (int action : actions) {
            tap(activity, action);
        }
        List<String> uploads = logs("SQAdEventManager", "37action_monster");
        assertTrue(uploads.contains("upload 37action_fort {\"level\":8}"));
        assertTrue(uploads.contains("upload 37action_soldier {\"num\":5000}"));
        // Exactly six action uploads are expected, one per button, so any repeated upload fails
        // here.
        assertEquals(6, uploads.stream().filter(m -> m.startsWith("upload 37action_")).count());

        // Back asks first; Cancel keeps the screen, Exit closes it.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The back key shows an AlertDialog whose negative button is Cancel and whose positive
        // button is Exit.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Logout ends the process once the SDK answers.
        SecurityManager before = System.getSecurityManager();
        // This manager permits everything except System.exit, which it turns into a
        // SecurityException. Logout's exit then lands in the catch below instead of ending the
        // test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            tap(activity, R.id.logoutBtn);
            // Reached only if logout returned without exiting.
            throw new AssertionError("logout did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登出完成"));
        } finally {
            // The previous manager is restored so that later tests run without the exit trap.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void purchaseReportAndMediaRefer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A listener that ignores results; every check goes through the captured logs.
        SQResultListener ignore = new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
            }

            @Override
            public void onFailture(int code, String msg) {
            }
        };
        // A paid order: the server, asked with the signed query, lets it be reported with its amount.
        PluginBelvaZoCore.setPaid(true);
        BelvaZoCore.getInstance().pay(app, "o1", "金币", "", "S001", "", "", "", "", 1, 10f, 10, ignore);
        // The expected line carries the item name, the product id, a count of 1, the pay channel,
        // an amount of 10, CNY and success.
        assertTrue(logs("AppLog", "purchase").contains("purchase default 金币 S001 x1 sqpay 10 CNY success"));
        assertTrue(logs("BelvaZoSDK", "request: > ").stream().anyMatch(m -> m.startsWith("request: > https://vt-api.")));
        // An unpaid one is not reported.
        PluginBelvaZoCore.setPaid(false);
        BelvaZoCore.getInstance().pay(app, "o2", "金币", "", "S001", "", "", "", "", 1, 10f, 10, ignore);
        // For the unpaid order, the logged request body carries is_callback 0.
        assertTrue(logs("BelvaZoSDK", "\"is_callback\":0").stream().anyMatch(m -> m.contains("\"is_callback\":0")));
        // The empty text returns all AppLog messages, and only the first order's purchase line may
        // appear among them.
        assertEquals(1, logs("AppLog", "").stream().filter(m -> m.startsWith("purchase")).count());

        // The media refer is the channel stamped in the app's own APK, only in the form <long>_<long>.
        File apk = File.createTempFile("app", ".apk");
        for (String channel : new String[]{"123_456", "ad_456"}) {
            // The file is rewritten every round, so each channel is stamped onto a fresh file and
            // not on top of the previous stamp.
            Files.write(apk.toPath(), new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0});
            assertTrue(SQSplitChannelUtils.splitChannelTouTiao(apk.getPath(), channel));
            app.getApplicationInfo().sourceDir = apk.getPath();
            // init reads the channel from the app's sourceDir, so pointing sourceDir at the temp
            // file makes each init log one media refer.
            BelvaZoCore.getInstance().init(app, "key", ignore);
        }
        List<String> refers = logs("BelvaZoSDK", "media refer").stream()
                .filter(m -> m.startsWith("media refer")).collect(Collectors.toList());
        // One line per init, in order: the numeric channel comes through unchanged and ad_456
        // gives an empty refer.
        assertEquals(List.of("media refer: 123_456", "media refer: "), refers);
        apk.delete(); // later tests' apps have no channel of this one's
    }
}
