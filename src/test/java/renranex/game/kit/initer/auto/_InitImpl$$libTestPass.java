package renranex.game.kit.initer.auto;

import android.content.Context;

import renranex.game.kit.TestPass;
import renranex.game.kit.initer.ILibIniter;

/** The test pass library's initializer, found on the class path as a real library's is. */
public class _InitImpl$$libTestPass implements ILibIniter {
    @Override
    public void init(Context context, Boolean debug) {
        if (System.getProperty("start") == null) { // the start command runs the app's own libraries only
            new TestPass();
        }
    }
}
