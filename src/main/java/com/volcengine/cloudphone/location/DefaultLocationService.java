/*
 * Bridges Android's LocationManager to one ILocationListener. The request methods check location
 * permission, store the caller's listener and register this object with the system. The four
 * LocationListener callbacks then pass each event on to the stored listener. Continuous and single
 * requests share the one listener field, so each request replaces the listener for all events.
 * stopUpdates unregisters this object and clears the listener.
 */
package com.volcengine.cloudphone.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.utils.Utils;

public class DefaultLocationService implements ILocationService, LocationListener {
    private LocationManager locationManager;
    /**
     * Holds at most one listener. It is set only after a permission check passes and is cleared by
     * stopUpdates.
     */
    private ILocationListener listener;

    public DefaultLocationService() {
        this.locationManager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each callback drops the event when no listener is held, for example after stopUpdates.
        if(listener != null) listener.onLocationChanged(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        if(listener != null) listener.onProviderDisabled(provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        if(listener != null) listener.onProviderEnabled(provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if(listener != null) listener.onStatusChanged(provider, status, extras);
    }

    @Override
    public void requestLocationUpdates(RequestOptions options, ILocationListener listener) {
        // Either fine or coarse permission is enough. When neither is granted, the else branch
        // throws and the earlier listener stays in place.
        if(ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The listener is stored before registering, so an event delivered straight away still
            // finds it. It also stays stored if registration fails below.
            this.listener = listener;
            try {
                locationManager.requestLocationUpdates(options.getProvider(), options.getMinTime(), options.getMinDistance(), this);
            }catch (Exception e){
                AcLog.e("DefaultLocationService", e.toString());
            }
        } else {
            throw new SecurityException("Without ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission, " +
                    "one cannot request Location info");
        }
    }

    @Override
    public void requestSingleUpdate(RequestOptions options, ILocationListener listener) {
        if(ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.listener = listener;
            try {
                // Only the provider from options is used here. Callbacks go through the calling
                // thread's Looper.
                locationManager.requestSingleUpdate(options.getProvider(), this, Looper.myLooper());
            }catch (Exception e){
                AcLog.e("DefaultLocationService", e.toString());
            }
        } else {
            throw new SecurityException("Without ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission, " +
                    "one cannot request Location info");
        }
    }

    @Override
    public void stopUpdates() {
        locationManager.removeUpdates(this);
        // Clearing the listener after removeUpdates also mutes any event that is already queued.
        listener = null;
    }
}
