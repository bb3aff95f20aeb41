package com.mci.play;

/**
 * Stand-in for the streaming SDK's play settings (see PlaySdkManager): one video quality level.
 */
public class SWPlayInfo {
    public static class VideoLevel {
        public int level;
        public int resolution;
        public int width;
        public int height;
        public int bitrate;
        public int gop;
        public int compressionType;
        public int maxFps;
        public int minFps;
        public int maxDropFrame;
        public int minDropFrame;
    }
}
