/*
 * A manual runner written as a Robolectric test. It keeps every activity it builds in a list,
 * treats the newest one not finishing as the screen, and feeds Robolectric's queues of started
 * activities and services back into the app each round. describe and tap share one view walk,
 * collect, which either gathers shown texts or searches for a word. playState reads PlayActivity's
 * private status through reflection, so the printed screen names its state.
 */
package com.sybedor.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloudstub.CloudStub;
import kp.cloud.game.activity.PlayActivity;

/**
 * The start command: the host's part for one launcher activity of the manifest. Robolectric launches it
 * (-Dstart=NAME, default EmptyStartGameActivity) under the app's Application, with the stand-in cloud
 * server and broker running, starts each activity and service that the app asks for and binds its
 * services, runs the main looper until the
 * screen has not changed for 3 s or -Dstart.limit seconds (default 60) have passed, and prints what the
 * screen shows; with -Dstart.tap=WORD it taps the first shown view with that word, as a person would.
 * The screen is drawn to -Dstart.png (default target/start.png) where Robolectric can draw.
 *
 *     mvn -q test -Dtest=Start -Dstart=SanqiGameActivity
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Every activity launched, in launch order. top() scans this list from the end.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start", "EmptyStartGameActivity");
        String tap = System.getProperty("start.tap");
        // start.limit is in seconds, so the default places the deadline 60 000 ms ahead.
        long deadline = System.currentTimeMillis() + Long.getLong("start.limit", 60) * 1000;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> launchers = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launch, 0)) {
            launchers.add(info.activityInfo.name);
        }
        // A name matches in full or as the last dotted part, so SanqiGameActivity matches a fully
        // qualified name ending in .SanqiGameActivity.
        String found = launchers.stream().filter(n -> n.equals(name) || n.endsWith("." + name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no launcher " + name + " in " + launchers));
        CloudStub.start();
        try {
            // Services are built before the first activity, so that activity's bindService calls
            // find their binders.
            Map<String, ServiceController<?>> services = hostServices(app);
            launch(launch.setClassName(app, found));
            String last = "";
            long changed = System.currentTimeMillis();
            // The loop ends at the deadline, or once the description has not changed for 3 s; any
            // text change restarts those 3 s.
            while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - changed < 3000) {
                Intent next;
                // Activities started by other activities are built in turn, so a launcher that
                // moves on to a play screen is followed.
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    launch(next);
                }
                while ((next = shadowOf(app).getNextStartedService()) != null) {
                    // Each started service is looked up by class name among those hostServices
                    // built, and receives onStartCommand with flags 0 and start id 1.
                    services.get(next.getComponent().getClassName()).withIntent(next).startCommand(0, 1);
                }
                // Each round gives 100 ms of looper time plus 100 ms of real time, so work on
                // other threads can post back before the next look.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                String screen = describe();
                // The tap fires at most once. tap is set to null after the first hit, and until
                // then every round tries again.
                if (tap != null && tap(tap)) {
                    tap = null;
                }
                if (!screen.equals(last)) {
                    last = screen;
                    changed = System.currentTimeMillis();
                }
            }
            // Prints the last description, which is either the one that stood still or the one
            // current at the deadline.
            System.out.println(last);
            draw(System.getProperty("start.png", "target/start.png"));
        } finally {
            CloudStub.stop();
        }
    }

    /** Creates each service of the manifest, to be bound or started as the app asks. */
    @SuppressWarnings("unchecked")
    static Map<String, ServiceController<?>> hostServices(Application app) throws Exception {
        Map<String, ServiceController<?>> services = new HashMap<>();
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES).services) {
            // create runs onCreate. onBind(null) is called once, and its binder is handed to every
            // bindService call for that component.
            ServiceController<?> service = Robolectric.buildService((Class<? extends Service>) Class.forName(info.name)).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, info.name), service.get().onBind(null));
            services.put(info.name, service);
        }
        return services;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        // The intent must name its component explicitly, since the class is loaded from that name.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        activities.add(Robolectric.buildActivity(type, intent).setup().get());
    }

    private Activity top() {
        // Scans from the newest activity. If all are finishing, the newest is returned anyway and
        // describe marks it closed.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return activities.get(activities.size() - 1);
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts; if the latest dialog was dismissed, this
        // returns null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private String describe() throws IllegalAccessException {
        Activity top = top();
        StringBuilder out = new StringBuilder("screen: ").append(top.getClass().getSimpleName())
                .append(top.isFinishing() ? " (closed)" : "").append("\n  texts: ").append(texts(top.getWindow().getDecorView()));
        if (dialog() != null) {
            out.append("\n  dialog: ").append(texts(dialog().getWindow().getDecorView()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        if (top instanceof PlayActivity) {
            out.append("\n  play state: ").append(playState(top));
        }
        return out.toString();
    }

    /** The run status of the play screen, by the name of its constant. */
    private static String playState(Activity play) throws IllegalAccessException {
        // Calling setAccessible on every field in the first loop also lets the second loop read
        // private constants. If there is no mRunStatus field, the value stays 0. For a value of 3,
        // the static STATUS_ field holding 3 prints as its name followed by (3), and if no field
        // holds 3 the result is just 3.
        Field[] fields = PlayActivity.class.getDeclaredFields();
        int value = 0;
        for (Field field : fields) {
            field.setAccessible(true);
            if (field.getName().equals("mRunStatus")) {
                value = field.getInt(play);
            }
        }
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers()) && field.getName().startsWith("STATUS_") && field.getInt(null) == value) {
                return field.getName() + " (" + value + ")";
            }
        }
        return String.valueOf(value);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts, null);
        return texts;
    }

    /** Gathers the shown texts, or taps the first shown view whose text is the word. */
    private static View collect(View view, List<String> texts, String word) {
        // A hidden view and everything beneath it are skipped, both for gathering texts and for
        // taps.
        if (!view.isShown()) {
            return null;
        }
        // TextViews with empty text are ignored.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            // A non-null list means gather mode. A null list means search mode, where an exact
            // whole-text match returns the view and stops the walk.
            if (texts != null) {
                texts.add(text);
            } else if (text.equals(word)) {
                return view;
            }
        }
        // Children are walked depth first in child order, so the first shown match in that order
        // wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = collect(((ViewGroup) view).getChildAt(i), texts, word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean tap(String word) {
        // A shown dialog receives the tap, since it sits on top of the screen.
        View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
        View view = collect(root, null, word);
        if (view != null) {
            System.out.println("tap: " + word);
            view.performClick();
        }
        return view != null;
    }

    /** The screen, with a shown dialog in its middle, as PNG. */
    private void draw(String file) {
        try {
            View screen = top().getWindow().getDecorView();
            // The bitmap takes the decor's laid-out size. A size of zero makes createBitmap throw,
            // and the catch below reports it.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            if (dialog() != null) {
                View window = dialog().getWindow().getDecorView();
                // Shifts the canvas by half the size difference to centre the dialog. For example,
                // a screen 1080 wide with a dialog 800 wide gives an x offset of 140.
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("png: " + file);
        } catch (Exception | LinkageError e) {
            System.out.println("no png: " + e);
        }
    }
}
