/*
 * Carries a check identifier with a frames count defaulting to 5.
 */
package com.volcengine.androidcloud.common.message.model.event;

public class DelayDetectEvent {
    public String check_id;
    public int frames = 5;

    public DelayDetectEvent(String checkId) {
        this.check_id = checkId;
    }
}
