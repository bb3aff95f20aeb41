/*
 * Holds one three-axis accelerometer reading as x, y and z floats. It is obtained through
 * ObjectPool via obtain and cleared to zero by reset. equals treats two readings as the same when
 * every axis is within 0.01.
 */
package com.volcengine.androidcloud.common.message.model.event;

import com.volcengine.androidcloud.common.model.ObjectPool;

import java.util.Arrays;

public class BriefAccelerometerEvent implements ObjectPool.Recyclable {
    public float x;
    public float y;
    public float z;

    public static BriefAccelerometerEvent obtain() {
        BriefAccelerometerEvent result;
        try {
            result = ObjectPool.acquire(BriefAccelerometerEvent.class);
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            result = new BriefAccelerometerEvent();
        }
        return result;
    }

    public static BriefAccelerometerEvent obtain(float x, float y, float z) {
        BriefAccelerometerEvent event = obtain();
        event.set(x, y, z);
        return event;
    }

    /**
     * The test is strict less-than: 1.000 and 1.005 match (difference 0.005), while 1.00 and 1.02
     * do not.
     */
    private static boolean lowAccuracyEquals(float lv, float rv) {
        return Math.abs(lv - rv) < 0.01f;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BriefAccelerometerEvent)) {
            return false;
        }

        // The type check runs first, so null yields false before any field is read.
        if (obj == this) {
            return true;
        }

        BriefAccelerometerEvent event = (BriefAccelerometerEvent) obj;
        return lowAccuracyEquals(x, event.x) &&
                lowAccuracyEquals(y, event.y) &&
                lowAccuracyEquals(z, event.z);
    }

    public BriefAccelerometerEvent() {
    }

    public BriefAccelerometerEvent(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public void reset() {
        x = y = z = 0;
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        // The floats are boxed into a list, so a reading of 1, 2, 3 prints as [1.0, 2.0, 3.0].
        return Arrays.asList(x, y, z).toString();
    }
}
