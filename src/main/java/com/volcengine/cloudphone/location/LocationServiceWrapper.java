/*
 * Null-tolerant front for an ILocationService. Each call is forwarded only while a service is
 * held.
 */
package com.volcengine.cloudphone.location;

public class LocationServiceWrapper {
    private ILocationService service;

    public LocationServiceWrapper(ILocationService service) {
        this.service = service;
    }

    public void requestLocationUpdates(ILocationService.RequestOptions options, ILocationListener listener){
        if(service != null) service.requestLocationUpdates(options, listener);
    }

    public void requestSingleUpdate(ILocationService.RequestOptions options, ILocationListener listener){
        if(service != null) service.requestSingleUpdate(options, listener);
    }

    public void stopUpdates(){
        if(service != null) service.stopUpdates();
        // Dropping the service after stopping makes every later call on this wrapper a silent
        // no-op.
        service = null;
    }

}
