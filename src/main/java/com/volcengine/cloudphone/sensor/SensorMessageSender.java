/*
 * Turns local sensor readings into messages for the cloud engine. A reading of one of five types
 * is wrapped in a named BriefSensorEvent and compared with the last value stored on the controller
 * for that type. Only a changed reading is serialized and sent. Readings are ignored while the
 * engine is not playing.
 */
package com.volcengine.cloudphone.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.volcengine.androidcloud.common.api.IJsonConverter;
import com.volcengine.androidcloud.common.message.DataPacket;
import com.volcengine.androidcloud.common.message.model.event.BriefSensorEvent;
import com.volcengine.androidcloud.common.model.ObjectPool;
import com.volcengine.cloudcore.coreengine.ICoreEngine;

class SensorMessageSender implements ISensorControlListener {
    final SensorController controller;
    final ICoreEngine engine;
    final IJsonConverter converter;

    SensorMessageSender(SensorController controller, ICoreEngine engine, IJsonConverter converter) {
        this.controller = controller;
        this.engine = engine;
        this.converter = converter;
    }

    @Override
    public void onSensorChanged(int sensor, SensorEvent event) {
        // An ignored reading also leaves the stored last value untouched, so the first reading
        // after playback resumes is compared with the last one seen before it stopped.
        if (!engine.isPlaying()) {
            return;
        }
        BriefSensorEvent briefSensorEvent = null;
        // only values that differ from the last sent ones are forwarded
        switch (sensor) {
            case Sensor.TYPE_GRAVITY:
                briefSensorEvent = new BriefSensorEvent("gravity", event.values);
                // When the reading differs, its values are copied into the controller's stored
                // event, which becomes the baseline for the next comparison. An equal reading
                // nulls the variable so no packet is built. Example: two identical gravity
                // readings in a row produce one message.
                if (!briefSensorEvent.equals(controller.gravityEvent)) controller.gravityEvent.copy(briefSensorEvent);
                else briefSensorEvent = null;
                break;

            case Sensor.TYPE_GYROSCOPE:
                briefSensorEvent = new BriefSensorEvent("gyroscope", event.values);
                if (!briefSensorEvent.equals(controller.gyroscopeEvent)) controller.gyroscopeEvent.copy(briefSensorEvent);
                else briefSensorEvent = null;
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                briefSensorEvent = new BriefSensorEvent("magnetic", event.values);
                if (!briefSensorEvent.equals(controller.magneticEvent)) controller.magneticEvent.copy(briefSensorEvent);
                else briefSensorEvent = null;
                break;

            case Sensor.TYPE_ORIENTATION:
                briefSensorEvent = new BriefSensorEvent("orientation", event.values);
                if (!briefSensorEvent.equals(controller.orientationEvent)) controller.orientationEvent.copy(briefSensorEvent);
                else briefSensorEvent = null;
                break;

            case Sensor.TYPE_ACCELEROMETER:
                briefSensorEvent = new BriefSensorEvent("acceleration", event.values);
                if (!briefSensorEvent.equals(controller.accelEvent)) controller.accelEvent.copy(briefSensorEvent);
                else briefSensorEvent = null;
                break;
        }

        // The variable is also still null for any sensor type outside the five cases, so such
        // readings are never sent.
        if (briefSensorEvent != null) {
            // The event is serialized first and embedded as JSON in the packet, and then the
            // packet itself is serialized, so the event JSON sits nested inside the message.
            DataPacket packet = DataPacket.obtain(DataPacket.TYPE_SENSOR, converter.toJson(briefSensorEvent));
            String message = converter.toJson(packet);
            // If the engine is not prepared the message is skipped, but the stored last value
            // above has already been updated to this reading.
            if (engine.isPrepared()) {
                engine.sendMessage(message);
            }
            // The packet came from DataPacket.obtain and goes back to the pool here, whether or
            // not the message was sent.
            ObjectPool.release(packet);
        }
    }

    @Override
    public void onAccuracyChanged(int sensor, int accuracy) {

    }
}
