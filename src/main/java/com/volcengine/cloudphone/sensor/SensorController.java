/*
 * Mirrors the device's motion and field sensors to the cloud engine. init reads from the config
 * which sensors to enable, registers one SensorEventRelay per enabled default sensor, and routes
 * every reading to a SensorMessageSender. The listeners map is the shared state: setSensorEnabled
 * adds and removes entries, while pauseSensors and resumeSensors only unregister and re-register
 * what the map holds. Stream pause, start and resume events from the DataBus drive those two
 * methods. The five BriefSensorEvent fields hold the last values sent for each sensor kind, and
 * the sender reads and updates them.
 */
package com.volcengine.cloudphone.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.volcengine.androidcloud.common.api.IJsonConverter;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.message.model.event.BriefSensorEvent;
import com.volcengine.cloudcore.coreengine.ICoreEngine;
import com.volcengine.cloudphone.base.CloudConfig;
import app.events.DataBus;
import app.event.EngineEvent;
import app.phoneview.api.PlayerContext;
import app.phoneview.api.PlayerModule;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SensorController implements PlayerModule {
    private static final String TAG = "SensorController";

    /**
     * Every registration uses this rate, the first one in setSensorEnabled and each later one in
     * resumeSensors, so a resumed sensor keeps the rate it had before the pause.
     */
    private final int mode = SensorManager.SENSOR_DELAY_GAME;
    // 加速度（包含重力加速度）
    final BriefSensorEvent accelEvent = new BriefSensorEvent();
    // 重力
    final BriefSensorEvent gravityEvent = new BriefSensorEvent();
    // 陀螺仪
    final BriefSensorEvent gyroscopeEvent = new BriefSensorEvent();
    // 磁场
    final BriefSensorEvent magneticEvent = new BriefSensorEvent();
    // 方向传感器
    final BriefSensorEvent orientationEvent = new BriefSensorEvent();

    private SensorManager sensorManager;
    /**
     * Holds at most one listener per Sensor. Entries survive pauseSensors, so resumeSensors can
     * restore exactly the set that was enabled.
     */
    private final Map<Sensor, SensorEventListener> listeners = new HashMap<>();
    /**
     * Each relay reads this field on every callback, so readings are forwarded only once init has
     * set it.
     */
    ISensorControlListener listener;
    /**
     * Set in init; release uses it to drop all three bus handlers at once.
     */
    private DataBus.Subscriber eventBinding;

    public SensorController() {

    }

    @Override
    public void release() {
        // The bus handlers are dropped even when no SensorManager was obtained, because the early
        // return below only skips the sensor cleanup.
        eventBinding.unregisterAll();
        if (sensorManager == null) {
            return;
        }
        for (Map.Entry<Sensor, SensorEventListener> entry : listeners.entrySet()) {
            sensorManager.unregisterListener(entry.getValue());
        }
        // After clearing, resumeSensors has nothing to register, so sensors stay off until a
        // setter enables them again.
        listeners.clear();
    }

    private void onStreamStarted(EngineEvent event) {
        resumeSensors();
    }


    @Override
    public void init(PlayerContext playerContext) {
        Context androidContext = playerContext.getContext();
        ICoreEngine coreEngine = playerContext.getCoreEngine();
        IJsonConverter jsonConverter = playerContext.getJsonConverter();
        CloudConfig config = playerContext.getConfig();

        // Stream pause events drive pauseSensors; start and resume events drive resumeSensors.
        eventBinding = DataBus.getInstance().forOwner(this);
        eventBinding.register("streamPaused", (EngineEvent event) -> onStreamPaused(event));
        eventBinding.register("streamStarted", (EngineEvent event) -> onStreamStarted(event));
        eventBinding.register("streamResumed", (EngineEvent event) -> onStreamStarted(event));
        // getSystemService can return null; this is only logged, and every later sensor method
        // then returns early, so the controller runs with no sensors.
        sensorManager = (SensorManager) androidContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            AcLog.d(TAG, "sensorManager is null");
        }
        // The sender is created before the enable calls below, so relays registered by them
        // forward readings from their first event.
        this.listener = new SensorMessageSender(this,coreEngine, jsonConverter);
        // Each flag comes from the config. Enabling a sensor the device lacks only logs a warning,
        // and disabling one that was never enabled changes nothing.
        setAccelEnabled(config.isEnableAccelSensor());
        setGravityEnabled(config.isEnableGravitySensor());
        setGyroscopeEnabled(config.isEnableGyroscopeSensor());
        setOrientationEnabled(config.isEnableOrientationSensor());
        setMagneticEnabled(config.isEnableMagneticSensor());
    }

    public void setGyroscopeEnabled(boolean enabled) {
        setSensorEnabled(Sensor.TYPE_GYROSCOPE, enabled);
    }

    public void setMagneticEnabled(boolean enabled) {
        setSensorEnabled(Sensor.TYPE_MAGNETIC_FIELD, enabled);
    }

    public void setOrientationEnabled(boolean enabled) {
        setSensorEnabled(Sensor.TYPE_ORIENTATION, enabled);
    }

    public void setGravityEnabled(boolean enabled) {
        setSensorEnabled(Sensor.TYPE_GRAVITY, enabled);
    }

    /**
     * Only entries still in the map are re-registered. A sensor disabled during a pause stays off,
     * and one enabled during a pause was already registered at once by setSensorEnabled.
     */
    public void resumeSensors() {
        if (sensorManager == null) {
            return;
        }
        for (Map.Entry<Sensor, SensorEventListener> entry : listeners.entrySet()) {
            sensorManager.registerListener(entry.getValue(), entry.getKey(), mode);
        }
    }

    private void onStreamPaused(EngineEvent event) {
        pauseSensors();
    }

    public void setAccelEnabled(boolean enabled) {
        setSensorEnabled(Sensor.TYPE_ACCELEROMETER, enabled);
    }

    /**
     * When enabling, the type is resolved to the device's default sensor, and that Sensor is the
     * map key. Example: enabling TYPE_GYROSCOPE twice finds the stored entry the second time, logs
     * "isOpen" and registers nothing new.
     */
    private void setSensorEnabled(int type, boolean enabled) {
        if (sensorManager == null) {
            return;
        }
        if (enabled) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor == null) {
                AcLog.w(TAG, "type Sensor isn't support!");
                return;
            }
            SensorEventListener registered = listeners.get(sensor);
            if (registered != null) {
                AcLog.i(TAG, "Enable sensor type: " + type + " isOpen");
                return;
            }

            AcLog.i(TAG, "Enable sensor type: " + type);
            SensorEventListener listener = new SensorEventRelay(this, sensor);
            listeners.put(sensor, listener);
            sensorManager.registerListener(listener, sensor, mode);

        } else {
            // The explicit iterator lets matching entries be removed during the scan without a
            // ConcurrentModificationException. Every entry whose sensor has the given type is
            // unregistered and removed.
            Iterator<Map.Entry<Sensor, SensorEventListener>> iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Sensor, SensorEventListener> entry = iterator.next();
                Sensor sensor = entry.getKey();
                SensorEventListener listener = entry.getValue();
                if (sensor.getType() == type) {
                    sensorManager.unregisterListener(listener);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Listeners are unregistered but left in the map, unlike in release, so resumeSensors can
     * register them again.
     */
    public void pauseSensors() {
        if (sensorManager == null) {
            return;
        }
        for (Map.Entry<Sensor, SensorEventListener> entry : listeners.entrySet()) {
            sensorManager.unregisterListener(entry.getValue());
        }
    }
}
