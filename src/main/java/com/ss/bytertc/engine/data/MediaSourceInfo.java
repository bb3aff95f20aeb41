/*
 * Plain holder pairing a source id with its source type and media type.
 */
package com.ss.bytertc.engine.data;

import com.ss.bytertc.engine.RTCEngineConfig;

public class MediaSourceInfo {
	public String id;
	public RTCEngineConfig.MediaSourceType sourceType;
	public RTCEngineConfig.MediaType type;
}
