/*
 * Holds the stream descriptions and orientation mode for video as one lazily created shared
 * instance, and only the orientation can be changed after construction.
 */
package com.ss.bytertc.engine.data;

import android.util.Pair;

import com.ss.bytertc.engine.VideoStreamDescription;
import com.ss.bytertc.engine.video.OrientationMode;

public class VideoStreamConfig {

	private VideoStreamDescription[] streamDescriptions;
	private OrientationMode orientationMode;

	/**
	 * Defaults to a single 640x360 stream at frame rate 20 with maxKbps 600, plus adaptive
	 * orientation.
	 */
	public VideoStreamConfig(){
		streamDescriptions = new VideoStreamDescription[1];
		VideoStreamDescription videoStreamDescription = new VideoStreamDescription();
		videoStreamDescription.videoSize = new Pair<>(640, 360);
		videoStreamDescription.frameRate = 20;
		videoStreamDescription.maxKbps= 600;
		streamDescriptions[0] = videoStreamDescription;

		orientationMode = OrientationMode.ORIENTATION_MODE_ADAPTIVE;
	}

	/**
	 * The holder class loads only on the first getInstance call, so the instance is built then,
	 * once, without explicit locking.
	 */
	private static class InstanceHolder {
		private static final VideoStreamConfig INSTANCE = new VideoStreamConfig();
	}

	public static VideoStreamConfig getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public void setOrientationMode(OrientationMode orientationMode) {
		this.orientationMode = orientationMode;
	}
}
