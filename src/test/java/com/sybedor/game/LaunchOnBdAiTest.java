/*
 * Runs the full launch path with the trial shortened through KitArea.setTrial(3). Consent is
 * stored in advance, the launcher starts PlayActivity, and the test waits for the stream view,
 * then for the trial-over panel and the removal of the pad from GameBoxArea.DEVICES. It then
 * reopens the same intent and expects the retry panel with no pad, and plays a second game through
 * the same intent with only the package changed. The finally block restores the trial length and
 * destroys the second screen.
 */
package com.sybedor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mci.play.MCISdkView;
import com.sybedor.game.utils.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cloudstub.GameArea;
import cloudstub.GameBoxArea;
import cloudstub.KitArea;
import cloudstub.StubRun;
import kp.cloud.game.GameInfo;
import kp.cloud.game.R;
import kp.cloud.game.activity.PlayActivity;

/** The whole app, as the start command runs it, playing on the BDAI pass library, for as long as its trial lasts. */
@RunWith(RobolectricTestRunner.class)
public class LaunchOnBdAiTest extends StubRun {
    @Test
    public void theLauncherPlaysTheGameUntilItsTrialRunsOutThenItGetsNoDeviceButAnotherGamePlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Short enough for the trial to run out within await's 20 s limit.
        KitArea.setTrial(3);
        ActivityController<PlayActivity> second = null;
        try {
            Start.hostServices(app);
            SharedUtils.setAgreeFlag(app);
            Robolectric.buildActivity(EmptyStartGameActivity.class).setup();
            // The launcher moves on to PlayActivity only after the looper runs, so its intent is
            // polled for instead of read at once.
            Intent play = await(() -> shadowOf(app).getNextStartedActivity());
            Activity screen = playing(play).get();
            ViewGroup container = screen.findViewById(R.id.play_container);
            assertTrue(container.getChildAt(0) instanceof MCISdkView && container.getChildAt(0).isShown());
            // The pad is the device whose key starts with dev- plus the first game's name, looked
            // up while the device is still held.
            String pad = GameBoxArea.DEVICES.keySet().stream().filter(d -> d.startsWith("dev-" + GameArea.GAMES[0])).findFirst().get();
            await(() -> screen.findViewById(R.id.tvMiniDown).isShown());
            assertEquals("您免费云体验已用完，\n请更新完整移动端继续游戏", text(screen, R.id.tvMiniLoadDesc));
            // Both conditions must hold: the stream view has been removed and the pad is gone from
            // the server's device map.
            await(() -> container.getChildCount() == 0 && !GameBoxArea.DEVICES.containsKey(pad)); // the stream released

            Activity again = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
            await(() -> again.findViewById(R.id.tvMiniRetry).isShown());
            assertEquals("游戏加载失败，再给一次机会嘛，拜托拜托～", text(again, R.id.tvMiniLoadDesc));
            assertFalse(GameBoxArea.DEVICES.containsKey(pad));

            GameInfo other = play.getParcelableExtra(PlayActivity.EXTRA_GAME);
            // Only the package name changes, so any difference in outcome comes from the game.
            other.pkgName = GameArea.GAMES[1];
            second = playing(new Intent(play).putExtra(PlayActivity.EXTRA_GAME, other));
        } finally {
            KitArea.setTrial(KitArea.TRIAL_SECONDS);
            if (second != null) {
                second.destroy(); // its game ends
            }
        }
    }

    /** The play screen, once its game plays. */
    private static ActivityController<PlayActivity> playing(Intent play) {
        ActivityController<PlayActivity> screen = Robolectric.buildActivity(PlayActivity.class, play).setup();
        // A hidden loading layout is taken to mean the game is playing. A screen that never loads
        // fails when await times out after 20 s.
        await(() -> !screen.get().findViewById(R.id.layoutLoading).isShown());
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
