/*
 * Routes messaging calls to one of two IMessageHelper channels, a web-socket helper and an MQTT
 * helper, each built only if its backing Messager class could be loaded when this class was
 * initialized. init sets up every available helper and selects one, and changeType can later move
 * to another while carrying the stored callback over. Every other call forwards to the selected
 * helper and does nothing while none is selected, so init has to run before connect, start or
 * sendMessage have any effect.
 */
package renranex.game.kit.msg.proxy;

import android.app.Application;

import java.util.Map;

import renranex.cloud.kit.msg.Messager;
import renranex.game.lib.core.msg.IMessageCallback;
import renranex.game.lib.core.msg.IMessageHelper;
import renranex.game.lib.core.msg.IMessageHelperProxy;
import renranex.game.msg.MqttHelper;
import renranex.game.msg.WebSocketHelper;

public class MessageHelperProxy implements IMessageHelperProxy {

    int type; // 0=none, 1=web socket, 2=mqtt
    IMessageHelper wsHelper;
    IMessageHelper mqttHelper;
    IMessageHelper currentHelper;
    IMessageCallback callback;

    protected static boolean mqttAvailable = false;
    protected static boolean wsAvailable = false;
    static {
        // Resolving the class literal or calling forName throws when the class is absent at run
        // time; the empty catch then leaves the flag false, and that channel is never constructed.
        try {
            Class m = Class.forName(Messager.class.getName());
            wsAvailable = m != null;
        } catch (Throwable t) {
        }
        try {
            Class m = Class.forName(renranex.cloud.kit.mqtt.Messager.class.getName());
            mqttAvailable = m != null;
        } catch (Throwable t) {
        }
    }

    public MessageHelperProxy() {
        if (mqttAvailable) {
            mqttHelper = new MqttHelper();
        }
        if (wsAvailable) {
            wsHelper = new WebSocketHelper();
        }
    }

    @Override
    public void changeType(int type) {
        if (this.type == type) {
            return;
        }
        IMessageHelper m = null;
        if (type == 1) { // ws
            if (wsHelper != null) {
                m = wsHelper;
            }
        } else if (type == 2) { // mqtt
            if (mqttHelper != null) {
                m = mqttHelper;
            }
        }
        // 请求的类型不可用时，使用任一可用的通道
        if (m == null) {
            if (wsHelper != null) {
                m = wsHelper;
            } else if (mqttHelper != null) {
                m = mqttHelper;
            }
        }
        // A switch happens only when a helper is already selected, and then at least one helper
        // exists, so the fallback above leaves m non-null. The old helper's callback is cleared
        // first so it stops delivering messages. Example: with only MQTT available, changeType(1)
        // falls back to mqttHelper, which is already current, so nothing changes.
        if (currentHelper != null && currentHelper != m) {
            currentHelper.setCallback(null);
            currentHelper = m;
            currentHelper.setCallback(callback);
            this.type = type;
        }
    }

    @Override
    public void init(Application app, boolean debug) {
        if (wsHelper != null) {
            wsHelper.init(app, debug);
            currentHelper = wsHelper;
            type = 1;
        }
        // Runs after the web-socket branch, so when both channels are available MQTT ends up
        // selected and type is 2.
        if (mqttHelper != null) {
            mqttHelper.init(app, debug);
            currentHelper = mqttHelper;
            type = 2;
        }
    }

    @Override
    public void connect() {
        if (currentHelper != null) {
            currentHelper.connect();
        }
    }

    @Override
    public void start(String deviceId) {
        if (currentHelper != null) {
            currentHelper.start(deviceId);
        }
    }

    @Override
    public void stop() {
        if (currentHelper != null) {
            currentHelper.stop();
        }
    }

    @Override
    public void destory() {
        if (currentHelper != null) {
            currentHelper.destory();
        }
    }

    @Override
    public void setCallback(IMessageCallback listen) {
        this.callback = listen;
        if (currentHelper != null) {
            currentHelper.setCallback(listen);
        }
    }

    @Override
    public void setParams(Map<String, Object> params) {
        if (currentHelper != null) {
            currentHelper.setParams(params);
        }
    }

    @Override
    public void sendMessage(String type, int code, String errMsg, String data) {
        if (currentHelper != null) {
            currentHelper.sendMessage(type, code, errMsg, data);
        }
    }
}
