package com.ss.bytertc.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the RTC engine's RTCStream: a stream a user publishes.
 */
public class RTCStream {
    public String userId;
    public boolean isScreen;
    public boolean hasVideo;
    public boolean hasAudio;
    public List<VideoStreamDescription> videoStreamDescriptions = new ArrayList<>();

    @Override
    public String toString() {
        return "RTCStream{userId='" + userId + "', isScreen=" + isScreen + ", hasVideo=" + hasVideo + ", hasAudio="
                + hasAudio + ", videoStreamDescriptions=" + videoStreamDescriptions.size() + '}';
    }
}
