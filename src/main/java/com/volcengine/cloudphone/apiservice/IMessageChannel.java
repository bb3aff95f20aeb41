/*
 * One receiver is set per channel; it learns when the pod side is ready, gets IChannelMessage
 * objects, send results keyed by mid, and error codes. sendMessage returns the message it built,
 * carrying that mid.
 */
package com.volcengine.cloudphone.apiservice;

/**
 * App message channel to the program in the pod. Messages sent with needAck are confirmed
 * through IMessageReceiver.onSentResult.
 */
public interface IMessageChannel {
    IChannelMessage sendMessage(String payload, boolean needAck);

    void setMessageListener(IMessageReceiver receiver);

    interface IChannelMessage {
        String getMid();

        String getPayload();

        String getSendUserId();

        long getTimeMillis();
    }

    interface IMessageReceiver {
        /**
         * The pod's side of the channel answered the handshake.
         */
        void ready();

        void onReceiveMessage(IChannelMessage message);

        void onSentResult(boolean success, String mid);

        void onError(int code, String message);
    }
}
