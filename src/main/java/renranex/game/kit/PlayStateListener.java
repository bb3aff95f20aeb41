/*
 * Receives state codes with a message, delivered on the main looper.
 */
package renranex.game.kit;

public interface PlayStateListener {
    void onPlayState(int code, String msg);
}
