package com.volcengine.cloudphone.msgchannel;

import com.volcengine.cloudphone.apiservice.IMessageChannel;

public class ChannelMessage implements IMessageChannel.IChannelMessage {
    private long timeMillis;
    private String mid;
    private String sendUserId;
    private String payload;
    /** The last mid handed out, so that no two messages share one. */
    private static long lastMid;

    /**
     * mid is the current time in milliseconds as text, or one more than the last mid when that is
     * not earlier, so each is unique. It is read separately from timeMillis, so the two may differ.
     * sendUserId stays null.
     */
    public static synchronized ChannelMessage createFromPayload(String payload) {
        lastMid = Math.max(lastMid + 1, System.currentTimeMillis());
        return create(String.valueOf(lastMid),
                System.currentTimeMillis(),
                null,
                payload);
    }

    private ChannelMessage(String payload) {
        this.payload = payload;

    }

    /**
     * Used for received messages, where mid, time and sender come from the incoming packet.
     */
    public static ChannelMessage create(String mid, long timeMillis, String sendUserId, String payload) {
        ChannelMessage cm = new ChannelMessage(payload);
        cm.timeMillis = timeMillis;
        cm.mid = mid;
        cm.sendUserId = sendUserId;
        cm.payload = payload;
        return cm;
    }

    @Override
    public String getMid() {
        return mid;
    }

    @Override
    public String getPayload() {
        return payload;
    }

    @Override
    public String getSendUserId() {
        return sendUserId;
    }

    @Override
    public long getTimeMillis() {
        return timeMillis;
    }

    @Override
    public String toString() {
        return "ChannelMessage{" +
                "mid='" + mid + '\'' +
                ", fromUserId='" + sendUserId + '\'' +
                ", payload='" + payload + '\'' +
                ", timeMillis=" + timeMillis +
                '}';
    }
}
