/*
 * Holds a key action and a key code, recycled through ObjectPool via obtain.
 */
package com.volcengine.androidcloud.common.message.model.event;

import com.volcengine.androidcloud.common.model.ObjectPool;

public class BriefKeyEvent implements ObjectPool.Recyclable {
    public int action;
    public int key_code;

    public static BriefKeyEvent obtain() {
        BriefKeyEvent result;
        try {
            result = ObjectPool.acquire(BriefKeyEvent.class);
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            result = new BriefKeyEvent();
        }
        return result;
    }

    public static BriefKeyEvent obtain(int action, int keyCode) {
        BriefKeyEvent event = obtain();
        event.action = action;
        event.key_code = keyCode;
        return event;
    }

    public BriefKeyEvent() {
    }

    public BriefKeyEvent(int action, int keyCode) {
        this.action = action;
        this.key_code = keyCode;
    }

    @Override
    public void reset() {
        // Both fields go to -1 rather than 0, so a pooled instance differs from a freshly
        // constructed one (both zero) until obtain(action, keyCode) or the caller sets them.
        action = key_code = -1;
    }
}
