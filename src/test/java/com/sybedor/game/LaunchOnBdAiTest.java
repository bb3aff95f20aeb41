package com.sybedor.game;

import static cloudstub.StubRun.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.mci.play.MCISdkView;
import com.sybedor.game.utils.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloudstub.CloudStub;
import kp.cloud.game.R;
import kp.cloud.game.activity.PlayActivity;

/** The whole app, as the start command runs it, playing on the BDAI pass library. */
@RunWith(RobolectricTestRunner.class)
public class LaunchOnBdAiTest {
    @Test
    public void theLauncherWithConsentGivenPlaysTheGameOnTheBdaiLibrary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudStub.start();
        try {
            Start.hostServices(app);
            SharedUtils.setAgreeFlag(app);
            Robolectric.buildActivity(EmptyStartGameActivity.class).setup();
            Intent play = await(() -> shadowOf(app).getNextStartedActivity());
            Activity screen = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
            await(() -> !screen.findViewById(R.id.layoutLoading).isShown());
            ViewGroup container = screen.findViewById(R.id.play_container);
            assertTrue(container.getChildAt(0) instanceof MCISdkView && container.getChildAt(0).isShown());
        } finally {
            CloudStub.stop();
        }
    }
}
