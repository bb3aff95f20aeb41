/*
 * Plain pair of an operation code and its event data as text.
 */
package com.volcengine.androidcloud.common.message.model;

public class UserAction {
    public int op_type;
    public String event_data;

    public UserAction(int op, String data) {
        this.op_type = op;
        this.event_data = data;
    }
}
