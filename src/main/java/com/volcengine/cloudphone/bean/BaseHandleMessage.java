/*
 * Generic pair of an int command and a payload of type T. It is built empty or with both set, and
 * both fields are public and mutable.
 */
package com.volcengine.cloudphone.bean;

public class BaseHandleMessage<T> {
    public T data;
    public int command;

    public BaseHandleMessage() {
    }

    public BaseHandleMessage(int command, T data) {
        this.command = command;
        this.data = data;
    }
}
