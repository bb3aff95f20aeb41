/*
 * Forwards library initialization to BdAiLibHelper.init, passing the context and the debug flag
 * through unchanged.
 */
package renranex.game.kit.initer.auto;

import android.content.Context;

import renranex.game.kit.initer.ILibIniter;
import renranex.game.lib.pass.bdai.BdAiLibHelper;

public class _InitImpl$$libGamePassBdAi implements ILibIniter {

    @Override
    public void init(Context context, Boolean debug) {
        BdAiLibHelper.init(context, debug);
    }
}
