/*
 * Describes one user's stream and the list of video descriptions it offers. addVideoDescription
 * numbers each description by its position. EngineEventAdapter.onStreamAdd marks the description
 * at currentVideoIndex as subscribed and stores the whole info under userId. The no-argument
 * constructor starts with an empty list. The full constructor stores the given list as passed, so
 * a null list makes addVideoDescription throw.
 */
package com.volcengine.cloudcore.coreengine;

import java.util.ArrayList;
import java.util.List;

public class StreamInfo {
    public static class VideoDescription {
        public int width;
        public int height;
        public int frameRate;
        public int maxKbps;
        public int scaleMode = 0;

        public int id;
        public boolean subscribed;

        /**
         * Width, height, frameRate and maxKbps must all be positive; scaleMode is not checked.
         * Example: 1280x720 at 0 fps is invalid.
         */
        public boolean isValid() {
            return width > 0 && height > 0 && frameRate > 0 && maxKbps > 0;
        }


        public VideoDescription() {
        }

        public VideoDescription(int width, int height, int frameRate, int maxKbps, int scaleMode) {
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
            this.maxKbps = maxKbps;
            this.scaleMode = scaleMode;
        }

        @Override
        public String toString() {
            return "VideoDescription{" +
                    "videoSize=" + width + "x" + height +
                    ", frameRate=" + frameRate +
                    ", maxKbps=" + maxKbps +
                    ", scaleMode=" + scaleMode +
                    '}';
        }
    }

    public String userId;
    public boolean isScreen;
    public boolean hasVideo;
    public boolean hasAudio;
    public List<VideoDescription> videoDescriptions;

    public void addVideoDescription(VideoDescription video) {
        // The id is the list size before the add, so ids run 0, 1, 2 and match list positions as
        // long as every add goes through this method.
        video.id = videoDescriptions.size();
        videoDescriptions.add(video);
    }

    public StreamInfo() {
        videoDescriptions = new ArrayList<>();
    }

    public StreamInfo(String userId, boolean isScreen, boolean hasVideo, boolean hasAudio, List<VideoDescription> videoDescriptions) {
        this.userId = userId;
        this.isScreen = isScreen;
        this.hasVideo = hasVideo;
        this.hasAudio = hasAudio;
        this.videoDescriptions = videoDescriptions;
    }

    @Override
    public String toString() {
        // The output omits id and subscribed.
        return "ByteStream{" +
                " userId='" + userId + '\'' +
                ", isScreen=" + isScreen +
                ", hasVideo=" + hasVideo +
                ", hasAudio=" + hasAudio +
                ", videoDescriptions=" + videoDescriptions +
                '}';
    }
}
