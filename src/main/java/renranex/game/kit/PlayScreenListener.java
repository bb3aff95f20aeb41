/*
 * Receives orientation and video-size changes forwarded on the reporting thread.
 */
package renranex.game.kit;

public interface PlayScreenListener {
    void onOrientationChange(int orientation);

    void onVideoSizeChange(int width, int height);
}
