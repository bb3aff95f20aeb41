/*
 * Sends string data, with or without an event name, and releases the channel.
 */
package com.volcengine.cloudcore.coreengine;

public interface IDataChannel {
    void sendData(String event, String data);

    void sendData(String data);

    void release();
}
