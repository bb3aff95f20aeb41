/*
 * Generic outgoing message pairing an int op_type with an event_data payload of type T. The fields
 * are public, and the no-argument constructor leaves op_type 0 and event_data null.
 */
package com.volcengine.cloudphone.bean;

public class BaseSendMessage<T> {
    public T event_data;
    public int op_type;

    public BaseSendMessage() {
    }

    public BaseSendMessage(int op_type, T event_data) {
        this.op_type = op_type;
        this.event_data = event_data;
    }
}
