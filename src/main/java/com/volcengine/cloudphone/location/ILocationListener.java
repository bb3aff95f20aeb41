/*
 * Callback contract that mirrors Android's LocationListener. DefaultLocationService forwards
 * system location events to it.
 */
package com.volcengine.cloudphone.location;

import android.location.Location;
import android.os.Bundle;

public interface ILocationListener {
    void onLocationChanged(Location location);
    void onProviderDisabled(String provider);
    void onProviderEnabled(String provider);
    void onStatusChanged(String provider, int status, Bundle extras);
}
