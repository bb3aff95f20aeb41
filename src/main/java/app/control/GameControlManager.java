/*
 * Tells the remote side when a game package starts or stops. init takes the core engine and JSON
 * converter from the player context, and release clears both. Each notify call puts the package
 * and an action code into a small JSON body, stores it in a pooled packet, serializes the packet
 * and sends it. Start sends action 1 and stop sends action 0; otherwise the two paths are
 * identical, and both need init to have run first.
 */
package app.control;

import app.phoneview.api.PlayerContext;
import app.phoneview.api.PlayerModule;

import com.volcengine.androidcloud.common.api.IJsonConverter;
import com.volcengine.androidcloud.common.message.DataPacket;
import com.volcengine.androidcloud.common.model.ObjectPool;
import com.volcengine.cloudcore.coreengine.ICoreEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class GameControlManager implements PlayerModule {

    private static GameControlManager instance = new GameControlManager();

    private GameControlManager() {
    }

    private ICoreEngine engine;
    private IJsonConverter jsonConverter;

    public static GameControlManager getInstance() {
        return instance;
    }

    public void notifyGameStarted(String gamePackage) {
        // Unlike the other modules, a call before init or after release throws instead of
        // silently dropping.
        if (engine == null || jsonConverter == null) {
            throw new IllegalStateException("core engine has not been injected");
        }
        // The packet comes from a shared pool and is handed back at the end of the method, after
        // the message string has been built from it.
        final DataPacket packet = DataPacket.obtain(DataPacket.TYPE_GAME_MANAGER);
        try {
            JSONObject body = new JSONObject();
            body.put("game_pkg", gamePackage);
            body.put("action", 1);
            // The body is stored as a string, so the serialized packet carries the JSON body as an
            // escaped string field, not as a nested object.
            packet.event_data = body.toString();
            String message = jsonConverter.toJson(packet);
            engine.sendMessage(message);
        } catch (JSONException e) {
            // A JSON failure is only logged: nothing is sent, but the packet is still returned to
            // the pool below.
            e.printStackTrace();
        }
        ObjectPool.release(packet);
    }

    @Override
    public void release() {
        jsonConverter = null;
        engine = null;
    }

    @Override
    public void init(PlayerContext playerContext) {
        engine = playerContext.getCoreEngine();
        jsonConverter = playerContext.getJsonConverter();
    }

    public void notifyGameStopped(String gamePackage) {
        // Same precondition as the start path: the engine and converter must both be set, or the
        // call throws.
        if (engine == null || jsonConverter == null) {
            throw new IllegalStateException("core engine has not been injected");
        }
        final DataPacket packet = DataPacket.obtain(DataPacket.TYPE_GAME_MANAGER);
        try {
            JSONObject body = new JSONObject();
            body.put("game_pkg", gamePackage);
            body.put("action", 0);
            packet.event_data = body.toString();
            String message = jsonConverter.toJson(packet);
            engine.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ObjectPool.release(packet);
    }
}
