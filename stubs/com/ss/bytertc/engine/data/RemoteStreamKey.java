package com.ss.bytertc.engine.data;

/**
 * Stand-in for the RTC engine's RemoteStreamKey: whose stream an event is about.
 */
public class RemoteStreamKey {
    private final String userId;

    public RemoteStreamKey(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
