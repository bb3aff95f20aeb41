/*
 * Holds the session's engine, config, listeners, pod info and JSON converter, which are handed to
 * each module's init and read through getters. clear drops everything except the two listeners,
 * and the other getters return null afterwards.
 */
package app.phoneview.api;

import android.content.Context;

import com.volcengine.androidcloud.common.api.IJsonConverter;
import com.volcengine.cloudcore.coreengine.ICoreEngine;
import com.volcengine.cloudphone.apiservice.outinterface.IGamePlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.cloudphone.base.CloudManager;
import com.volcengine.cloudphone.bean.PodInfo;

/**
 * Per-session dependencies handed to each PlayerModule in init.
 */
public class PlayerContext {
    private Context context;
    private ICoreEngine coreEngine;
    private CloudManager session;
    private CloudConfig config;
    /**
     * Final, so clear cannot drop it, and getPlayerListener returns the same listener for the
     * object's whole lifetime.
     */
    private final IPlayerListener playerListener;
    private IGamePlayerListener gamePlayerListener;
    private IJsonConverter jsonConverter;
    private PodInfo podInfo;

    public PlayerContext(Context context,
                         ICoreEngine coreEngine,
                         CloudManager session,
                         CloudConfig config,IPlayerListener playerListener, IGamePlayerListener gamePlayerListener, PodInfo podInfo, IJsonConverter jsonConverter) {
        this.context = context;
        this.coreEngine = coreEngine;
        this.session = session;
        this.config = config;
        this.playerListener = playerListener;
        this.gamePlayerListener = gamePlayerListener;
        this.podInfo = podInfo;
        this.jsonConverter = jsonConverter;
    }

    public CloudConfig getConfig() {
        return this.config;
    }

    public Context getContext() {
        return context;
    }

    public IGamePlayerListener getGamePlayerListener() {
        return gamePlayerListener;
    }

    public ICoreEngine getCoreEngine() {
        return coreEngine;
    }

    public IPlayerListener getPlayerListener() {
        return playerListener;
    }

    public IJsonConverter getJsonConverter() {
        return jsonConverter;
    }

    public PodInfo getPodInfo() {
        return podInfo;
    }

    /**
     * Nulls the six fields other than the listeners. ClipboardSync copies its references in init,
     * so it does not read this object after clear.
     */
    public void clear() {
        this.context = null;
        this.coreEngine = null;
        this.session = null;
        this.config = null;
        this.jsonConverter = null;
        this.podInfo = null;
    }
}
