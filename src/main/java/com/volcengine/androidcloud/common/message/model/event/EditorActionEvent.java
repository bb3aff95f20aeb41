/*
 * Holds an editor action and its action id, recycled through ObjectPool via obtain.
 */
package com.volcengine.androidcloud.common.message.model.event;

import com.volcengine.androidcloud.common.model.ObjectPool;

public class EditorActionEvent implements ObjectPool.Recyclable {
    public int action;
    public int actionId;

    public static EditorActionEvent obtain() {
        EditorActionEvent result;
        try {
            result = ObjectPool.acquire(EditorActionEvent.class);
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            result = new EditorActionEvent();
        }
        return result;
    }

    /**
     * Overwrites both fields, so the -1 left by reset never reaches the caller through this path.
     */
    public static EditorActionEvent obtain(int action, int actionId) {
        EditorActionEvent event = obtain();
        event.action = action;
        event.actionId = actionId;
        return event;
    }

    public EditorActionEvent() {
    }

    public EditorActionEvent(int action, int actionId) {
        this.action = action;
        this.actionId = actionId;
    }

    @Override
    public void reset() {
        // Both fields become -1, whereas a newly constructed instance starts with both at 0.
        action = actionId = -1;
    }
}
