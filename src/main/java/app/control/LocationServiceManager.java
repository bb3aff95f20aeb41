/*
 * Serves remote location requests by starting and stopping local location updates, which the
 * forwarder sends back. init stores the engine, reads the enable flag from config and creates a
 * service wrapper. handleCommand parses the command JSON and, when enabled and permitted, starts
 * single or repeated updates or stops them. release clears the engine, turns the flag off and
 * stops updates.
 */
package app.control;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import app.phoneview.api.PlayerContext;
import app.phoneview.api.PlayerModule;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.utils.Utils;
import com.volcengine.cloudcore.coreengine.ICoreEngine;
import com.volcengine.cloudcore.coreengine.PodCommunicator;
import com.volcengine.cloudphone.location.DefaultLocationService;
import com.volcengine.cloudphone.location.ILocationListener;
import com.volcengine.cloudphone.location.ILocationService;
import com.volcengine.cloudphone.location.LocationServiceWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationServiceManager implements PlayerModule {

    private static final LocationServiceManager instance = new LocationServiceManager();

    private LocationServiceWrapper locationService;
    /**
     * Stays false until init reads the config or setEnabled is called, so commands received before
     * then are dropped.
     */
    private boolean enabled = false;
    /**
     * Package-private so the forwarder can read it at each fix. null before init and after
     * release.
     */
    ICoreEngine engine;
    /**
     * One listener serves the whole lifetime of the singleton and is reused across init and
     * release cycles.
     */
    private ILocationListener listener = new LocationForwarder(this);

    private LocationServiceManager() {
    }

    private boolean hasLocationPermission() {
        // Checked against the application context each time, so a permission granted or revoked at
        // run time takes effect on the next command.
        int fineLocation = ActivityCompat.checkSelfPermission(Utils.getApp(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocation = ActivityCompat.checkSelfPermission(Utils.getApp(),
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // Either coarse or fine permission is enough to accept a request.
        return fineLocation == PackageManager.PERMISSION_GRANTED
                || coarseLocation == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void release() {
        engine = null;
        enabled = false;
        // null until the first init.
        if (locationService != null) {
            locationService.stopUpdates();
        }
    }

    @Override
    public void init(PlayerContext playerContext) {
        engine = playerContext.getCoreEngine();
        enabled = playerContext.getConfig().isEnableLocationService();
        // A new wrapper is built on each init and replaces the old one; release is what stops the
        // current wrapper's updates.
        locationService = new LocationServiceWrapper(new DefaultLocationService());
    }

    public static LocationServiceManager getInstance() {
        return instance;
    }

    public void setEnabled(boolean enable) {
        // Only gates later commands; updates already running are not stopped here.
        enabled = enable;
        AcLog.t("LocationServiceManager", "LocationServiceManager enable: " + enable);
    }

    public void handleCommand(String event) {
        // While disabled, stop commands are dropped as well as start commands.
        if (!enabled) {
            AcLog.t("LocationServiceManager", "Location Service was disabled by user");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(event);
            // A missing or non-integer command throws JSONException, which is only logged below.
            int command = jsonObject.getInt("command");
            switch (command) {
                case PodCommunicator.CMD_START_LOCATION_REQUEST: {
                    updateLocationRequest(true, jsonObject);
                    break;
                }
                case PodCommunicator.CMD_STOP_LOCATION_REQUEST: {
                    updateLocationRequest(false, jsonObject);
                    break;
                }
                // Other command codes are ignored.
                default: {
                    break;
                }
            }
        } catch (JSONException e) {
            AcLog.e("LocationServiceManager", e.toString());
        }
    }

    private void updateLocationRequest(boolean request, JSONObject jsonObject) {
        // Without a location permission, start and stop both return silently.
        if (!hasLocationPermission()) {
            return;
        }
        if (request) {
            try {
                // All four fields are required. If any is missing, JSONException skips the
                // request, even one already past building the options.
                String provider = jsonObject.getString("provider");
                long interval = jsonObject.getLong("interval");
                double smallestDisplacement = jsonObject.getDouble("smallestDisplacement");
                // smallestDisplacement arrives as a double and is narrowed to float for the
                // options.
                ILocationService.RequestOptions options = new ILocationService.RequestOptions(
                        provider, interval, (float) smallestDisplacement);
                AcLog.t("LocationServiceManager", "Location Request Options " + options.toString());
                int numUpdates = jsonObject.getInt("numUpdates");
                // Only exactly 1 means a single fix; any other value, such as 0 or 5, starts
                // continuous updates.
                if (numUpdates == 1) {
                    locationService.requestSingleUpdate(options, listener);
                } else {
                    locationService.requestLocationUpdates(options, listener);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AcLog.e("LocationServiceManager", e.toString());
            }
        } else {
            locationService.stopUpdates();
        }
    }
}
