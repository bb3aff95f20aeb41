/*
 * Process-wide singleton that turns gamepad input into joystick messages for the core engine.
 * Every send method writes into one shared BriefSimulationEvent, so each message carries the full
 * latest stick and trigger state. Stick and trigger sends are dropped until init stores the
 * engine, and again after release clears it. Each joystick message is the event serialized to
 * JSON, passed as a string into a UserAction of type TYPE_GDAP_JOYSTICK, and serialized again. Key
 * events skip the engine and go to KeyEventManager instead.
 */
package com.volcengine.cloudphone.gamepad;

import android.view.KeyEvent;

import app.control.KeyEventManager;
import app.phoneview.api.PlayerContext;
import app.phoneview.api.PlayerModule;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.manager.JsonConverterHolder;
import com.volcengine.androidcloud.common.message.DataPacket;
import com.volcengine.androidcloud.common.message.model.UserAction;
import com.volcengine.cloudcore.coreengine.ICoreEngine;
import com.volcengine.cloudphone.event.BriefSimulationEvent;

public class GamePadManager implements GamePadService, PlayerModule {

    /**
     * Each call writes only some of these fields, so the others carry over from earlier calls.
     */
    private final BriefSimulationEvent event = new BriefSimulationEvent();
    private ICoreEngine engine;

    /**
     * Private so the only instance is the one SingletonHolder creates.
     */
    private GamePadManager() {}

    /**
     * The JVM initializes SingletonHolder on the first call, so the instance is created once
     * without explicit locking.
     */
    public static GamePadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void release() {
        engine = null;
    }

    /**
     * Dropped until init sets the engine. Axes are scaled by 32767 and the cast truncates, so 0.5
     * becomes 16383. Trigger fields keep their previous values.
     */
    public void sendGamePadRockerEvent(float leftX, float leftY, float rightX, float rightY) {
        if (this.engine != null) {
            this.event.left_x = (int) (leftX * Short.MAX_VALUE);
            this.event.left_y = (int) (leftY * Short.MAX_VALUE);
            this.event.right_x = (int) (rightX * Short.MAX_VALUE);
            this.event.right_y = (int) (rightY * Short.MAX_VALUE);
            String dataStr = JsonConverterHolder.getInstance().getConverter().toJson(event);
            String message =
                JsonConverterHolder.getInstance().getConverter().toJson(new UserAction(DataPacket.TYPE_GDAP_JOYSTICK, dataStr));
            this.engine.sendMessage(
                message);
        }
    }

    /**
     * Works before init because it does not use the engine; KeyEventManager takes the action
     * before the keyCode, the reverse of this method's parameter order.
     */
    @Override
    public void sendKeyEvent(int keyCode, int action) {
        KeyEventManager.getInstance().sendKeyEvent(action, keyCode);
    }

    /**
     * Updates one trigger and then sends the whole state; value 0.5 gives (int) 127.5 = 127. An id
     * other than L2 or R2 changes nothing but still sends the current sticks and triggers.
     */
    public void sendRtRbLtLb(int id, float value) {
        if (this.engine != null) {
            if (id == KeyEvent.KEYCODE_BUTTON_L2) {
                this.event.left_t = (int) (value * 255);
            } else if (id == KeyEvent.KEYCODE_BUTTON_R2) {
                this.event.right_t = (int) (value * 255);
            }
            String dataStr = JsonConverterHolder.getInstance().getConverter().toJson(event);
            String message =
                JsonConverterHolder.getInstance().getConverter().toJson(new UserAction(DataPacket.TYPE_GDAP_JOYSTICK, dataStr));
            this.engine.sendMessage(message);
            AcLog.d("GamePadManager", message);
        }
    }

    /**
     * Stick and trigger sends return silently until this sets the engine.
     */
    @Override
    public void init(PlayerContext context) {
        this.engine = context.getCoreEngine();
    }

    /**
     * Overwrites all six fields, so unlike the four-argument form no value carries over; e.g. LT
     * 1.0 gives left_t 255 and RT 0.25 gives 63.
     */
    @Override
    public void sendGamePadRockerEvent(float leftX, float leftY, float rightX, float rightY,
        float LT, float RT) {
        if (this.engine != null) {
            this.event.left_x = (int) (leftX * Short.MAX_VALUE);
            this.event.left_y = (int) (leftY * Short.MAX_VALUE);
            this.event.right_x = (int) (rightX * Short.MAX_VALUE);
            this.event.right_y = (int) (rightY * Short.MAX_VALUE);
            this.event.left_t = (int) (LT * 255);
            this.event.right_t = (int) (RT * 255);
            String dataStr = JsonConverterHolder.getInstance().getConverter().toJson(event);
            String message =
                JsonConverterHolder.getInstance().getConverter().toJson(new UserAction(DataPacket.TYPE_GDAP_JOYSTICK, dataStr));
            this.engine.sendMessage(message);
            AcLog.v("GamePadManager", message);
        }
    }

    private static class SingletonHolder {
        public static final GamePadManager INSTANCE = new GamePadManager();
    }
}
