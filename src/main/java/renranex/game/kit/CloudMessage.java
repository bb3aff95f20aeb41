/*
 * A process-wide wrapper around a messaging proxy obtained from a factory. init builds the single
 * instance once, and getInstance returns null until then. connect, start, stop and sendEvent
 * forward to the proxy, and incoming messages pass through the internal callback to one registered
 * listener. The connected flag follows only the connect, close and failure events that the proxy
 * reports. If the factory gives no proxy, or after destory, every forwarding method returns
 * without doing anything.
 */
package renranex.game.kit;

import android.app.Application;

import java.util.HashMap;

import renranex.game.lib.core.log.Logger;
import renranex.game.lib.core.msg.IMessageCallback;
import renranex.game.lib.core.msg.IMessageHelperProxy;
import renranex.game.lib.core.msg.MessageEvent;
import renranex.game.lib.core.msg.MessageHelperFactroy;

public class CloudMessage {

    /**
     * Set once by init; it stays null until init has run.
     */
    private static CloudMessage mMsgManager;
    /**
     * Null when the factory had no proxy or after destory; each method checks it before use.
     */
    private IMessageHelperProxy helperProxy;
    /**
     * Written only from the proxy callback, and false until the first connect event.
     */
    private boolean isConnected;
    private CloudMessageListener mCloudMsgListener;

    /**
     * Registered with the proxy in the constructor and again in start, because stop detaches it;
     * only the listener's two-argument onMessage is called.
     */
    private IMessageCallback messageCallback = new IMessageCallback() {

        @Override
        public void onMessageReceived(String topic, String message) {
            if (mCloudMsgListener != null) {
                mCloudMsgListener.onMessage(topic, message);
            }
        }

        @Override
        public void onEvent(MessageEvent event, int reason, String message) {
            // Any other event kind leaves the flag unchanged.
            if (event == MessageEvent.onConnect) {
                isConnected = true;
            } else if (event == MessageEvent.onClose || event == MessageEvent.onFailure) {
                isConnected = false;
            }
        }
    };

    /**
     * When there is no proxy, the constructor returns early and helperProxy stays null, so later
     * calls become no-ops instead of failing.
     */
    private CloudMessage(Application application, boolean debug) {
        helperProxy = MessageHelperFactroy.getProxy(application);
        if (null == helperProxy) {
            Logger.Error("Message not support!");
            return;
        }
        helperProxy.init(application, debug);
        helperProxy.setCallback(messageCallback);
        Logger.Info("Init success ");
    }

    public static CloudMessage getInstance() {
        return mMsgManager;
    }

    /**
     * Double-checked creation: only the first call's application and debug flag take effect, and
     * later calls are ignored.
     */
    public static void init(Application application, boolean debug) {
        if (mMsgManager == null) {
            synchronized (CloudMessage.class) {
                if (mMsgManager == null) {
                    mMsgManager = new CloudMessage(application, debug);
                }
            }
        }
    }

    public void connect() {
        if (null == helperProxy) {
            return;
        }
        helperProxy.connect();
    }

    /**
     * After this the instance is still the singleton, but with no proxy, and init will not rebuild
     * it because mMsgManager is already set.
     */
    public void destory() {
        if (null != helperProxy) {
            helperProxy.destory();
        }
        mCloudMsgListener = null;
        helperProxy = null;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Shortcut that sends data under the "third" event name, through the overload that passes code
     * 1.
     */
    public void send(String data) {
        this.sendEvent("third", data);
    }

    /**
     * 发送消息
     *
     * @param event
     * @param code
     * @param errMsg
     * @param data
     */
    @Deprecated
    public void sendEvent(String event, int code, String errMsg, String data) {
        if (null == helperProxy) {
            return;
        }
        Logger.Info("sendCloudMessage, event: " + event + ", code: " + code + ", err: " + errMsg + ", data: " + data);
        helperProxy.sendMessage(event, code, errMsg, data);
    }

    /**
     * 发送消息
     *
     * @param event
     * @param data
     */
    public void sendEvent(String event, String data) {
        if (null == helperProxy) {
            return;
        }
        Logger.Info("sendCloudMessage, event: " + event + ", " + data);
        // This overload always passes code 1 and a null error.
        helperProxy.sendMessage(event, 1, null, data);
    }

    /**
     * Holds a single listener: a new one replaces the old, and null stops delivery.
     */
    public void setCloudMsgListener(CloudMessageListener listener) {
        mCloudMsgListener = listener;
    }

    /**
     * 切换消息类型，只接受 1 或 2，其他值忽略
     *
     * @param version
     */
    public void setTypeVersion(int version) {
        if (null == helperProxy) {
            return;
        }

        // Only 1 and 2 reach the proxy; for example, 3 falls to default and nothing changes.
        switch (version) {
            case 1:
                helperProxy.changeType(1);
                break;
            case 2:
                helperProxy.changeType(2);
                break;
            default:
                break;
        }
    }

    public void start(String clientId, String pkgName) {
        if (null == helperProxy) {
            return;
        }
        // The package name is the only parameter given before starting with the client id.
        HashMap<String, Object> params = new HashMap<>();
        params.put("pkgName", pkgName);
        helperProxy.setParams(params);
        helperProxy.setCallback(messageCallback);
        helperProxy.start(clientId);
    }

    public void stop() {
        if (null == helperProxy) {
            return;
        }
        // Detached until the next start; meanwhile isConnected keeps its last value.
        helperProxy.stop();
        helperProxy.setCallback(null);
    }

}
