/*
 * Read-only layer data: bit rates and resolution come as strings, frame rate as an int, plus two
 * flags.
 */
package com.volcengine.androidcloud.common.api;

/**
 * One video layer of the stream, as shown to the host.
 */
public interface IVideoDescription {
    String getBitRate();

    int getFrameRate();

    String getId();

    String getName();

    String getPeakBitRate();

    String getResolution();

    boolean isDefaultChoice();

    boolean isEnable();
}
