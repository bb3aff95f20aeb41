/*
 * Requests the games recommended on exit and turns each element of the answer's "d" array into a
 * GameInfo.
 */
package kp.cloud.game.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kp.cloud.game.GameInfo;

import org.json.JSONArray;

/**
 * The games recommended when leaving a game: execute(appId, kpGameId).
 */
public class RequestGameExitListTask extends RequestTask<List<GameInfo>> {
    public RequestGameExitListTask(Context context) {
        super(context);
    }

    @Override
    protected String path(String... params) throws Exception {
        // params[0] is the corp key and params[1] the game id; calling with fewer arguments throws
        // here, which execute reports as -1.
        return "/kp/api/cp/game/exit/list?corpKey=" + encode(params[0]) + "&kpGameId=" + encode(params[1]);
    }

    @Override
    protected List<GameInfo> parse(Object data) {
        // A "d" that is not an array fails this cast, which also ends in -1.
        JSONArray array = (JSONArray) data;
        List<GameInfo> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(GameInfo.parse(array.optJSONObject(i)));
        }
        return list;
    }
}
