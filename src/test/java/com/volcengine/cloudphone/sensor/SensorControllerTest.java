package com.volcengine.cloudphone.sensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.volcengine.cloudcore.bytertcengine.RecordingRtc;
import com.volcengine.cloudphone.base.CloudConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Readings of the enabled sensors go to the pod as op_type 2 packets while the stream plays, and
 * only when they differ from the last one sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SensorControllerTest {
    private Sensor accelerometer;

    @Test
    public void changedReadingsOfEnabledSensorsAreSentWhilePlaying() throws Exception {
        RecordingRtc rtc = new RecordingRtc().joined();
        ShadowSensorManager sensors = shadowOf((SensorManager) rtc.context.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        SensorController controller = new SensorController();
        controller.init2(rtc.context(new CloudConfig.Builder().enableAccSensor(true).build(), null));

        sensors.sendSensorEventToListeners(reading(1, 2, 9.8f));
        assertEquals(0, rtc.sent.size());

        rtc.playing();
        sensors.sendSensorEventToListeners(reading(1, 2, 9.8f));
        sensors.sendSensorEventToListeners(reading(1, 2, 9.805f));
        sensors.sendSensorEventToListeners(reading(1, 3, 9.8f));
        assertEquals(2, rtc.sent.size());
        assertEquals(2, rtc.message(0).getInt("op_type"));
        JSONObject first = rtc.eventData(0);
        assertEquals("acceleration", first.getString("type"));
        assertEquals(9.8, first.getJSONArray("data").getDouble(2), 1e-4);
        assertEquals(3, rtc.eventData(1).getJSONArray("data").getDouble(1), 1e-4);

        controller.setAccelEnabled(false);
        sensors.sendSensorEventToListeners(reading(5, 5, 5));
        assertEquals(2, rtc.sent.size());
    }

    private SensorEvent reading(float x, float y, float z) {
        return SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, z}).setTimestamp(1).build();
    }
}
