/*
 * Forwards library initialization to VeLibHelper.init, passing the context and the debug flag
 * through unchanged.
 */
package renranex.game.kit.initer.auto;

import android.content.Context;

import renranex.game.kit.initer.ILibIniter;
import renranex.game.lib.pass.ve.VeLibHelper;

public class _InitImpl$$libGamePassVe implements ILibIniter {

    @Override
    public void init(Context context, Boolean debug) {
        VeLibHelper.init(context, debug);
    }
}
