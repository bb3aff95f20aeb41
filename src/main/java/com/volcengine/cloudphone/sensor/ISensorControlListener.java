package com.volcengine.cloudphone.sensor;

import android.hardware.SensorEvent;

/**
 * Callbacks carry the Sensor.TYPE_* value, so one listener can serve every enabled sensor.
 */
public interface ISensorControlListener {
    /**
     * @param sensor : Sensor type: see Sensor.TYPE_*
     */
    void onSensorChanged(int sensor, SensorEvent event);

    /**
     * @param sensor : Sensor type: see Sensor.TYPE_*
     * @param accuracy The new accuracy of this sensor. One of: SensorManager.SENSOR_STATUS_UNRELIABLE,
     *                SensorManager.SENSOR_STATUS_ACCURACY_LOW, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM,
     *                SensorManager.SENSOR_STATUS_ACCURACY_HIGH
     */
    void onAccuracyChanged(int sensor, int accuracy);
}
