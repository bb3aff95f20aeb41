/*
 * Holds one touch point: coordinates, an action and two pointer identifiers. It is recycled
 * through ObjectPool and filled in place by set.
 */
package com.volcengine.androidcloud.common.message.model.event;

import com.volcengine.androidcloud.common.model.ObjectPool;

public class BriefMotionEvent implements ObjectPool.Recyclable {
    public float x;
    public float y;
    public int action;
    public int pointerId;
    public int actionPointerId;

    public static BriefMotionEvent obtain() {
        BriefMotionEvent result;
        try {
            result = ObjectPool.acquire(BriefMotionEvent.class);
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            result = new BriefMotionEvent();
        }
        return result;
    }

    public BriefMotionEvent() {
    }

    public BriefMotionEvent(float x, float y, int action, int pointerId, int actionPointerId) {
        this.x = x;
        this.y = y;
        this.action = action;
        this.pointerId = pointerId;
        this.actionPointerId = actionPointerId;
    }

    /**
     * Writes all five fields and returns this, so obtain().set(...) yields a fully filled event
     * whatever the pooled instance held before.
     */
    public BriefMotionEvent set(float x, float y, int action, int pointerId, int actionPointerId) {
        this.x = x;
        this.y = y;
        this.action = action;
        this.pointerId = pointerId;
        this.actionPointerId = actionPointerId;
        return this;
    }

    @Override
    public void reset() {
        // The chained assignment stores int zero, which is widened to 0.0f for the float fields x
        // and y.
        x = y = action = pointerId = 0;
    }
}
