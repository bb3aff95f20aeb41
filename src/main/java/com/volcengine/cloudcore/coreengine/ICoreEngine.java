package com.volcengine.cloudcore.coreengine;

import android.view.SurfaceView;

/**
 * Contract of the CloudCore engine: lifecycle, stream control, local audio and video switches, and
 * data channel messaging. Engine events reach the ICoreEngineListener set here.
 */
public interface ICoreEngine {
    /**
     * Set up CloudCore engine listener
     *
     * @param listener CloudCore engine listener
     */
    void setCoreEngineListener(ICoreEngineListener listener);

    /**
     * Get CloudCore engine listener
     *
     * @return CloudCore engine listener
     */
    ICoreEngineListener getCoreEngineListener();

    /**
     * Close CloudCore engine
     */
    void closeEngine();

    /**
     * Get user stream information
     *
     * @return the user stream information
     */
    StreamInfo getStreamInfo();

    /**
     * Get CloudCore engine version
     *
     * @return CloudCore engine version
     */
    String getVersion();

    /**
     * Start audio and video streaming
     */
    void start();

    /**
     * Stop audio and video streaming
     */
    void stop();

    /**
     * Pause audio and video streaming
     */
    void pause();

    /**
     * Pause variant that also passes an audio policy type string to the implementation.
     */
    void pause(String audioPolicyType);

    /**
     * Resume audio and video streaming
     */
    void resume();

    /**
     * Whether to mute audio streaming
     *
     * @param isMute mute audio streaming
     */
    void muteAudio(boolean isMute);

    /**
     * Whether the local video is enabled.
     *
     * @param enable video stream
     */
    void enableLocalVideo(boolean enable);

    /**
     * Whether the local audio is enabled.
     *
     * @param enable audio stream
     */
    void enableLocalAudio(boolean enable);

    /**
     * Attach the SurfaceView that remote video is rendered into.
     */
    void setupVideoView(SurfaceView surfaceView);

    /**
     * Detect the engine delay
     */
    void detectDelay();

    /**
     * Send data channel data
     *
     * @param userId user of the room that the data goes to
     * @param data   data channel data
     */
    void sendMessage(String userId, String data);

    /**
     * Send data channel data to the pod's user; see sendMessage(String, String).
     */
    void sendMessage(String data);

    /**
     * Check whether the engine is initialized
     *
     * @return whether the engine is initialized
     */
    boolean isInit();

    /**
     * Check whether the audio is muted
     *
     * @return whether the audio is muted
     */
    boolean isAudioMuted();

    /**
     * Check whether the engine is playing
     *
     * @return whether the engine is playing
     */
    boolean isPlaying();

    /**
     * Check whether data is being pulled
     *
     * @return whether data is being pulled
     */
    boolean isSubscribedStream();

    /**
     * Check whether the video is enabled
     *
     * @return if the local video is enabled
     */
    boolean isEnableLocalVideo();

    /**
     * Check whether the audio is enabled
     *
     * @return if the local audio is enabled
     */
    boolean isEnableLocalAudio();

    /**
     * Get the engine status
     *
     * @return the engine status
     */
    int getEngineStatus();

    /**
     * Get the data channel used to send messages; see IDataChannel.
     */
    IDataChannel getDataChannel();

    /**
     * Check whether the engine is prepared; this is reported separately from isInit().
     */
    boolean isPrepared();
}
