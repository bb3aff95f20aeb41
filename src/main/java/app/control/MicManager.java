/*
 * Switches local microphone capture on the engine in response to remote mic commands, gated by a
 * user flag. A switch request with subcmd 1 turns local audio on only if the flag allows it, while
 * subcmd 2 or 3 turns it off whatever the flag says. Turning the flag off also mutes at once, but
 * turning it on does not unmute; that waits for the next request.
 */
package app.control;

import app.phoneview.api.PlayerContext;
import app.phoneview.api.PlayerModule;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.coreengine.ICoreEngine;
import com.volcengine.cloudcore.coreengine.PodCommunicator;

import org.json.JSONException;
import org.json.JSONObject;

public class MicManager implements PlayerModule {

    /**
     * Static and never reset by init or release, so the user's choice survives re-initialization.
     */
    private static boolean enabled = true;

    private static final MicManager instance = new MicManager();
    private ICoreEngine engine;

    private MicManager() {
    }

    public static MicManager getInstance() {
        return instance;
    }

    @Override
    public void release() {
        engine = null;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
        // With no engine, only the flag changes; audio is not touched.
        if (engine != null && !enable) {
            engine.enableLocalAudio(false);
        }
        AcLog.t("MicManager", "MicManager enable: " + enabled);
    }

    public void handleCommand(String event) {
        try {
            JSONObject jsonObject = new JSONObject(event);
            int command = jsonObject.getInt("command");
            // Other command codes are ignored.
            if (command == PodCommunicator.CMD_MIC_SWITCH_REQUEST) {
                handleMicRequest(jsonObject);
            }
        } catch (JSONException e) {
            AcLog.e("MicManager", e.toString());
        }
    }

    private void handleMicRequest(JSONObject jsonObject) {
        AcLog.d("MicManager", "mic request " + jsonObject.toString());
        try {
            // A subcmd other than 1, 2 or 3 changes nothing.
            int subcmd = jsonObject.getInt("subcmd");
            if (subcmd == 1) {
                if (engine != null && enabled) {
                    engine.enableLocalAudio(true);
                }
            } else if (subcmd == 2 || subcmd == 3) {
                if (engine != null) {
                    engine.enableLocalAudio(false);
                }
            }
        } catch (Exception e) {
            AcLog.e("MicManager", e.getMessage());
        }
    }

    @Override
    public void init(PlayerContext playerContext) {
        // Only the engine is refreshed; the static flag keeps its value from before.
        engine = playerContext.getCoreEngine();
    }
}
