/*
 * Enum of video sources with int codes 0 and 1, where fromId scans values() to map a code back to
 * its constant.
 */
package com.ss.bytertc.engine.data;

/***
 * @type api
 * @region 视频数据
 * @brief 视频源
 */
public enum  VideoSourceType {
	/**
	 * 视频源来自外部。
	 */
	VIDEO_SOURCE_TYPE_EXTERNAL(0),
	/**
	 * 视频源来自内部。
	 */
	VIDEO_SOURCE_TYPE_INTERNAL(1);

	private int value = 0;

	VideoSourceType(int value) {
		this.value = value;
	}

	public static VideoSourceType fromId(int id) {
		for (VideoSourceType state : values()) {
			if (state.value() == id) {
				return state;
			}
		}
		// An unknown code such as 2 yields null rather than throwing.
		return null;
	}

	public int value() {
		return value;
	}
}
