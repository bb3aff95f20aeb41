/*
 * Listener list plus string senders: registered IMessageListeners get pod payloads, and
 * sendMessage targets the pod or a given peer user id.
 */
package com.volcengine.cloudphone.apiservice;

import java.util.List;

/**
 * Free-form data channel to the pod.
 */
public interface ICommonDataChannel {
    void addMessageListener(IMessageListener listener);

    List<IMessageListener> getMessageListeners();

    void removeAllListener();

    void removeListener(IMessageListener listener);

    void sendMessage(String message);

    void sendMessage(String message, String peerUserId);

    interface IMessageListener {
        void onLoadPodMessage(String payload);
    }
}
