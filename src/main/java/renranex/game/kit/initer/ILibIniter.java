package renranex.game.kit.initer;

import android.content.Context;

/**
 * Init component in lib should implement this interface.
 */
public interface ILibIniter {
    /**
     * Implementations need a public no-arg constructor; InitCenter creates and calls them.
     */
    void init(Context context, Boolean debuggable);
}
