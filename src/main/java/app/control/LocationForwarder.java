/*
 * Turns each Android location fix into a location bean and sends it as JSON through the owning
 * manager's engine. The owner's engine field is read again at every callback. Fixes that arrive
 * before init, after release, or while the engine is not prepared are built and then dropped. The
 * provider and status callbacks only log.
 */
package app.control;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import com.volcengine.androidcloud.common.api.IJsonConverter;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.manager.JsonConverterHolder;
import com.volcengine.androidcloud.common.message.DataPacket;
import com.volcengine.cloudphone.location.ILocationListener;
import com.volcengine.cloudphone.location.LocationBean;

class LocationForwarder implements ILocationListener {

    /**
     * Shared with the manager: its package-private engine field is the only send path this
     * listener uses.
     */
    final LocationServiceManager owner;

    LocationForwarder(LocationServiceManager owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location location) {
        AcLog.t("LocationServiceManager", "onLocationChanged location " + location.toString());
        LocationBean.EventDataBean eventData = new LocationBean.EventDataBean();
        eventData.setProvider(location.getProvider());
        // These accuracy getters exist only from API 26. On older devices the four accuracy fields
        // are left unset in the bean.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            eventData.setAccuracyMeters((double) location.getAccuracy());
            eventData.setBearingAccuracyDegrees((double) location.getBearingAccuracyDegrees());
            eventData.setSpeedAccuracyMetersPerSecond(
                    (double) location.getSpeedAccuracyMetersPerSecond());
            eventData.setVerticalAccuracyMeters((double) location.getVerticalAccuracyMeters());
        }
        eventData.setAltitude(location.getAltitude());
        eventData.setBearing((double) location.getBearing());
        eventData.setElapsedRealtimeNanos(location.getElapsedRealtimeNanos());
        eventData.setLatitude(location.getLatitude());
        eventData.setLongitude(location.getLongitude());
        eventData.setSpeed((double) location.getSpeed());
        eventData.setTime(location.getTime());
        LocationBean locationBean = new LocationBean();
        // The bean carries its own op type and is serialized directly, not wrapped in a DataPacket
        // as in the other modules.
        locationBean.setOp_type(DataPacket.TYPE_LBS);
        locationBean.setEvent_data(eventData);

        // Checked at each fix, because release can clear the engine while updates are still being
        // delivered.
        if (owner.engine != null && owner.engine.isPrepared()) {
            // Uses the process-wide converter holder rather than a converter from the player
            // context.
            IJsonConverter jsonConverter = JsonConverterHolder.getInstance().getConverter();
            String locationJson = jsonConverter.toJson(locationBean);
            owner.engine.sendMessage(locationJson);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        AcLog.d("LocationServiceManager", "onProviderDisabled provider " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        AcLog.d("LocationServiceManager", "onProviderEnabled provider " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        AcLog.d("LocationServiceManager", "onStatusChanged provider " + provider
                + " status " + status + " extras " + extras.toString());
    }
}
