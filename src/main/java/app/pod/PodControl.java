/*
 * Relays pod lifecycle messages to the stream listener taken from the player context. Exit and
 * rotation messages become listener callbacks, and a remote-offline bus event also becomes an exit
 * callback. sendExitRequest pushes an exit action through the core engine. init must run first to
 * set the engine, listener and subscription, and release clears the engine and drops every
 * handler.
 */
package app.pod;

import app.event.RemoteOfflineEvent;
import app.events.DataBus;
import app.phoneview.api.PlayerContext;
import app.phoneview.api.PlayerModule;

import com.volcengine.androidcloud.common.ErrorCode;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.message.DataPacket;
import com.volcengine.androidcloud.common.manager.JsonConverterHolder;
import com.volcengine.androidcloud.common.model.ObjectPool;
import com.volcengine.androidcloud.common.utils.collection.Pair;
import com.volcengine.cloudcore.coreengine.ICoreEngine;
import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class PodControl implements PlayerModule {
    private ICoreEngine coreEngine;
    private IStreamListener streamListener;
    private DataBus.Subscriber eventSubscription = null;

    public PodControl() {

    }

    @Override
    public void init(PlayerContext context) {
        this.coreEngine = context.getCoreEngine();
        this.streamListener = context.getConfig().getStreamListener();

        // The subscription is keyed to this instance, so release can remove all of its handlers at
        // once.
        eventSubscription = DataBus.getInstance().forOwner(this);
        eventSubscription.register("remoteOffline", this::onRemoteOffline);
    }

    /**
     * SneakyThrows lets a JSONException from a missing data object or reason escape without a
     * throws clause.
     */
    @SneakyThrows
    public void handlePodExit(JSONObject podExitJo) {
        // This default covers any reason not listed below; for example, reason 1 reports the
        // offline code.
        Pair<Integer, String> podStatusCode = ErrorCode.ERROR_POD_EXIT_OFFLINE;
        int reason = podExitJo.getJSONObject("data").getInt("reason");
        switch (reason) {
            case 2: //容器销毁超时
                podStatusCode = ErrorCode.ERROR_POD_EXIT_TIMEOUT;
                break;
            case 3: //容器闲置超时销毁
                podStatusCode = ErrorCode.ERROR_POD_STOPPED_IDLE;
                break;
            case 4: //容器被重置
                podStatusCode = ErrorCode.ERROR_POD_STOPPED_RESET;
                break;
            case 5: //容器被主动销毁
                podStatusCode = ErrorCode.ERROR_POD_STOPPED_STOP;
                break;
            case 0: //容器内程序崩溃
                podStatusCode = ErrorCode.ERROR_POD_EXIT_CRASH;
                break;
        }
        if (streamListener != null) {
            streamListener.onPodExit(podStatusCode.first, podStatusCode.second);
        }
        AcLog.w("PodControl", "on pod exit: " + podStatusCode.second);
    }

    @Override
    public void release() {
        coreEngine = null;
        if (eventSubscription != null) {
            eventSubscription.unregisterAll();
        }
    }

    private void onRemoteOffline(final RemoteOfflineEvent event) {
        IStreamListener listener = this.streamListener;
        if (listener != null) {
            // This reports code 5 with a fixed message instead of an ErrorCode pair.
            listener.onPodExit(5, "退出房间");
        }
    }

    public void sendExitRequest() {
        // The packet comes from an object pool and is returned after serialization, so it must not
        // be kept past this method.
        DataPacket packet = DataPacket.obtain(DataPacket.TYPE_GAME_MANAGER);
        JSONObject json = new JSONObject();
        try {
            json.put("action", 2);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        packet.event_data = json.toString();
        String jsonString = JsonConverterHolder.getInstance().getConverter().toJson(packet);
        // After release the engine is null, and the request is silently dropped.
        if (coreEngine != null) {
            coreEngine.sendMessage(jsonString);
        }
        ObjectPool.release(packet);
    }

    public void handleRotation(JSONObject messageJO) {
        // optInt yields 0 when orientation is missing or not numeric.
        int orientation = messageJO.optInt("orientation");
        IStreamListener listener = this.streamListener;
        if (listener != null) {
            listener.onRotation(orientation);
        }
    }
}
