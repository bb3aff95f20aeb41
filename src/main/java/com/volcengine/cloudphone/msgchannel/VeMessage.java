/*
 * Wire form of one message: its id, its text and a timestamp.
 */
package com.volcengine.cloudphone.msgchannel;

public class VeMessage {
    public String mid;
    public String text;
    /**
     * Defaults to creation time. sendMessage overwrites it with the ChannelMessage's time.
     */
    public long time = System.currentTimeMillis();

    @Override
    public String toString() {
        return "VeMessage{" +
                "mid='" + mid + '\'' +
                ", text='" + text + '\'' +
                ", timeMillis=" + time +
                '}';
    }
}
