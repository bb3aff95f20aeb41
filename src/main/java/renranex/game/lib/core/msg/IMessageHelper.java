/*
 * The contract of a message channel. init hands over the app, setCallback and setParams configure
 * the channel, and sendMessage sends one typed message with a code, error text and data.
 */
package renranex.game.lib.core.msg;

import android.app.Application;

import java.util.Map;

/**
 * One cloud message channel: connect() opens it once, start(deviceId) joins a cloud device's messages and
 * stop() leaves them, destory() closes it.
 */
public interface IMessageHelper {
    void init(Application app, boolean debug);

    void connect();

    void start(String deviceId);

    void stop();

    void destory();

    void setCallback(IMessageCallback callback);

    void setParams(Map<String, Object> params);

    void sendMessage(String type, int code, String errMsg, String data);
}
