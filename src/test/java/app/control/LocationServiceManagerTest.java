package app.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.volcengine.androidcloud.common.utils.Utils;
import com.volcengine.cloudcore.bytertcengine.RecordingRtc;
import com.volcengine.cloudphone.base.CloudConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The pod's location requests (commands 9 and 10) start and stop local fixes, which go back as
 * op_type 12 packets, only while the user allows it and the app holds the permission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationServiceManagerTest {
    private static final String START = "{\"command\":9,\"provider\":\"gps\",\"interval\":1000,"
            + "\"smallestDisplacement\":0,\"numUpdates\":0}";
    /**
     * The SDK reads the application that Utils holds, the first one of the test run.
     */
    private final Application app = app();
    private final RecordingRtc rtc = new RecordingRtc().joined();
    private final LocationServiceManager manager = LocationServiceManager.getInstance();

    private static Application app() {
        Utils.init(RuntimeEnvironment.getApplication());
        return Utils.getApp();
    }

    private void start(boolean enabled) {
        manager.init2(rtc.context(new CloudConfig.Builder().enableLocationService(enabled).build(), null));
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(1000);
        location.setAccuracy(5);
        location.setElapsedRealtimeNanos(1000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        manager.release();
    }

    @Test
    public void fixesGoToThePodBetweenItsStartAndStopCommands() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start(true);
        fix(1, 2);
        manager.handleCommand(START);
        fix(48.85, 2.35);
        manager.handleCommand("{\"command\":10}");
        fix(3, 4);

        assertEquals(1, rtc.sent.size());
        JSONObject packet = rtc.message(0);
        assertEquals(12, packet.getInt("op_type"));
        JSONObject data = rtc.eventData(0);
        assertEquals(48.85, data.getDouble("latitude"), 1e-9);
        assertEquals(2.35, data.getDouble("longitude"), 1e-9);
        assertEquals("gps", data.getString("provider"));
    }

    @Test
    public void requestsAreIgnoredWhenTheUserTurnedLocationOffOrNoPermissionIsHeld() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start(false);
        manager.handleCommand(START);
        fix(1, 2);
        manager.release();

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        start(true);
        manager.handleCommand(START);
        fix(1, 2);
        assertEquals(0, rtc.sent.size());
    }
}
