/*
 * Holds a sensor reading as a type string plus a float array, recycled through ObjectPool. equals
 * compares the type exactly and the values with a 0.01 tolerance. copy fills this instance from
 * another and reuses its own array when the lengths match.
 */
package com.volcengine.androidcloud.common.message.model.event;

import android.text.TextUtils;

import com.volcengine.androidcloud.common.model.ObjectPool;

public class BriefSensorEvent implements ObjectPool.Recyclable, Cloneable {
    public String type;
    public float[] data;

    public BriefSensorEvent() {
    }

    public BriefSensorEvent(String type, float[] data) {
        this.type = type;
        this.data = data;
    }

    public static BriefSensorEvent obtain() {
        BriefSensorEvent result;
        try {
            result = ObjectPool.acquire(BriefSensorEvent.class);
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            result = new BriefSensorEvent();
        }
        return result;
    }

    /**
     * The array is stored by reference, not copied, so later writes by the caller show up in this
     * event.
     */
    public static BriefSensorEvent obtain(String type, float[] data) {
        BriefSensorEvent event = obtain();
        event.type = type;
        event.data = data;
        return event;
    }

    private boolean dataEquals(float[] v1, float[] v2) {
        if (v1 == null && v2 == null) {
            return true;
        } else if (v1 == null || v2 == null) {
            return false;
        }

        if (v1.length != v2.length) {
            return false;
        }

        for (int i = 0; i < v1.length; i++) {
            if (!lowAccuracyEquals(v1[i], v2[i])) {
                return false;
            }
        }

        return true;
    }

    private boolean lowAccuracyEquals(float lv, float rv) {
        return Math.abs(lv - rv) < 0.01f;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BriefSensorEvent)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        BriefSensorEvent event = (BriefSensorEvent) obj;
        // TextUtils.equals treats two null types as equal.
        return TextUtils.equals(event.type, this.type) &&
                dataEquals(this.data, event.data);
    }

    public void copy(BriefSensorEvent event) {
        this.type = event.type;
        float[] data = event.data;
        // A null or empty source leaves this.data untouched. Otherwise the values are copied: a
        // 3-value source reuses a 3-slot array but replaces a 4-slot one with a new array.
        if (data != null && data.length > 0) {
            if (this.data == null || this.data.length != data.length) {
                this.data = new float[data.length];
            }
            System.arraycopy(event.data, 0, this.data, 0, event.data.length);
        }
    }

    @Override
    public void reset() {
        type = null;
        data = null;
    }
}
