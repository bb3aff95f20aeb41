package renranex.game.kit;

/**
 * Called directly on the reporting thread, without posting to main.
 */
public interface PlayScreenListener {
    void onOrientationChange(int i);

    void onVideoSizeChange(int i, int i2);
}
