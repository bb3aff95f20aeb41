/*
 * Adapts one Android sensor registration to the controller's listener. onSensorChanged passes the
 * stored sensor's type with the event, and onAccuracyChanged passes the callback's sensor type
 * with the accuracy. Both callbacks are dropped while the controller's listener field is null.
 */
package com.volcengine.cloudphone.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class SensorEventRelay implements SensorEventListener {

    final SensorController controller;
    final Sensor sensor;

    SensorEventRelay(SensorController controller, Sensor sensor) {
        this.controller = controller;
        this.sensor = sensor;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (controller.listener != null) {
            controller.listener.onAccuracyChanged(sensor.getType(),accuracy);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (controller.listener != null) {
            controller.listener.onSensorChanged(sensor.getType(), event);
        }
    }
}
