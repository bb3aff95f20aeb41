/*
 * Enum of media input sources, each carrying an int code, and fromId turns a code back into its
 * constant.
 */
package com.ss.bytertc.engine.data;

/**
 * 媒体输入源配置类型
 */
public enum MediaInputType {
	/**
	 * 外部输入类型
	 */
	MEDIA_INPUT_TYPE_EXTERNAL(0),

	/**
	 * SDK内部采集类型
	 */
	MEDIA_INPUT_TYPE_INTERNAL(1);

	private int value = 0;

	MediaInputType(int value) {
		this.value = value;
	}

	public static MediaInputType fromId(int id) {
		for (MediaInputType state : values()) {
			if (state.value() == id) {
				return state;
			}
		}
		// Codes other than 0 and 1 give null, so callers must check the result before use.
		return null;
	}

	public int value() {
		return value;
	}
}
