/*
 * Sends key events to the remote side as pooled key packets. It uses the engine and JSON converter
 * that init stores and release clears. Each event is serialized on its own, embedded as the
 * payload of an outer packet, and the outer packet is serialized and sent.
 */
package app.control;

import app.phoneview.api.PlayerContext;
import app.phoneview.api.PlayerModule;

import com.volcengine.androidcloud.common.api.IJsonConverter;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.message.DataPacket;
import com.volcengine.androidcloud.common.message.model.event.BriefKeyEvent;
import com.volcengine.androidcloud.common.model.ObjectPool;
import com.volcengine.cloudcore.coreengine.ICoreEngine;

/**
 * Singleton module that sends key events to the remote side; before init and after release every
 * send is dropped with a warning.
 */
public class KeyEventManager implements PlayerModule {

    private ICoreEngine engine;
    private IJsonConverter jsonConverter;

    /**
     * The holder class is loaded on the first call, so the JVM builds the instance lazily and only
     * once.
     */
    public static KeyEventManager getInstance() {
        return InstanceHolder.instance;
    }

    private KeyEventManager() {
    }

    @Override
    public void init(PlayerContext playerContext) {
        engine = playerContext.getCoreEngine();
        jsonConverter = playerContext.getJsonConverter();
    }

    @Override
    public void release() {
        engine = null;
        jsonConverter = null;
    }

    /**
     * A press is two events in order, action 0 and then action 1, with the same code.
     */
    public void sendKeyPress(int code) {
        sendKeyEvent(0, code);
        sendKeyEvent(1, code);
    }

    public void sendKeyEvent(int action, int code) {
        if (engine == null || jsonConverter == null) {
            AcLog.w("TextInputManager", "DataChannel is Null");
            return;
        }
        BriefKeyEvent event = BriefKeyEvent.obtain(action, code);
        // The event is turned to JSON first and becomes the packet payload; the packet is then
        // serialized again below.
        DataPacket packet = DataPacket.obtain(DataPacket.TYPE_KEY, jsonConverter.toJson(event));
        String message = jsonConverter.toJson(packet);
        AcLog.d("TextInputManager", message);
        engine.sendMessage(message);

        // Both pooled objects go back to the pool only after the message has been sent.
        ObjectPool.release(event);
        ObjectPool.release(packet);
    }

    private static class InstanceHolder {
        public static final KeyEventManager instance = new KeyEventManager();
    }
}
