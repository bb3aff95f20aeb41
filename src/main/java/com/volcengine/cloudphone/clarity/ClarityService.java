/*
 * Switches the video stream profile and handles the pod's reply. switchVideoStreamProfileId fills
 * the shared clarityMessage, sends it through the engine stored by init, and reports a metric, so
 * init must run first. The reply arrives through handleMessage as a CMD_CLARITY_INDEX command. Its
 * result goes to the profile change callback and to a metric, and a failed result also goes to
 * both player listeners as an error.
 */
package com.volcengine.cloudphone.clarity;

import app.phoneview.api.PlayerContext;
import app.phoneview.api.PlayerModule;

import com.volcengine.androidcloud.common.ErrorCode;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.log.MonitorHelper;
import com.volcengine.androidcloud.common.manager.JsonConverterHolder;
import com.volcengine.androidcloud.common.message.DataPacket;
import com.volcengine.androidcloud.common.utils.LogCollectionUtil;
import com.volcengine.cloudcore.coreengine.ICoreEngine;
import com.volcengine.cloudcore.coreengine.PodCommunicator;
import com.volcengine.cloudphone.apiservice.StreamProfileChangeCallBack;
import com.volcengine.cloudphone.apiservice.StreamProfileManager;
import com.volcengine.cloudphone.apiservice.outinterface.IGamePlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;
import com.volcengine.cloudphone.bean.BaseSendMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ClarityService implements StreamProfileManager, PlayerModule {
    /**
     * One request object is reused for every switch, and buildSwitchMessage overwrites its clarity
     * each time, so the 1 given here is replaced before any send.
     */
    private final BaseSendMessage<ClarityMessage> clarityMessage =
        new BaseSendMessage<ClarityMessage>(DataPacket.TYPE_CLARITY_INDEX, new ClarityMessage(1));
    /**
     * Set by setStreamProfileChangeListener; while it is null, replies are still reported as
     * metrics and errors.
     */
    private StreamProfileChangeCallBack callBack;
    private ICoreEngine engine;
    private IPlayerListener playerListener;
    private IGamePlayerListener gamePlayerListener;

    /**
     * A missing or non-integer command, or a missing data object, throws JSONException, which is
     * printed and swallowed, so that message is dropped.
     */
    public void handleMessage(JSONObject jsonObject) {
        final String message = jsonObject.toString();

        try {
            final int command = jsonObject.getInt("command");
            switch (command) {
                case PodCommunicator.CMD_CLARITY_INDEX: {
                    final String data = jsonObject.getJSONObject("data").toString();
                    AcLog.d("ClarityService", "handle message" + message);
                    ClarityResult result = JsonConverterHolder.getInstance()
                        .getConverter().fromJson(data, ClarityResult.class);
                    AcLog.d("ClarityService", "result" + result.current + " " + result.from
                        + " " + result.result);
                    // Success is passed as result == 0; e.g. data {result 0, from 2, current 3}
                    // gives onVideoStreamProfileChange(true, 2, 3).
                    if (callBack != null) {
                        callBack.onVideoStreamProfileChange(result.result == 0, result.from,
                            result.current);
                    }

                    // Reported whether or not a callback is set, with from and current renamed to
                    // before and after.
                    MonitorHelper.reportCommonMetric(
                        "switch_video_stream_profile_result",
                        LogCollectionUtil.createMap(
                            LogCollectionUtil.Metric("result", result.result),
                            LogCollectionUtil.Metric("before", result.from),
                            LogCollectionUtil.Metric("after", result.current)
                        ));
                    // Only a nonzero result counts as an error; each listener is null-checked on
                    // its own, so both receive the same code and message.
                    if (playerListener != null && result.result != 0) {
                        playerListener.onError(
                            ErrorCode.ERROR_GAME_POD_STREAM_CLARITY_SWITCH.first,
                            ErrorCode.ERROR_GAME_POD_STREAM_CLARITY_SWITCH.second
                        );
                    }
                    if (gamePlayerListener != null && result.result != 0) {
                        gamePlayerListener.onError(
                            ErrorCode.ERROR_GAME_POD_STREAM_CLARITY_SWITCH.first,
                            ErrorCode.ERROR_GAME_POD_STREAM_CLARITY_SWITCH.second
                        );
                    }
                    break;
                }
                // Any command other than CMD_CLARITY_INDEX is ignored.
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the engine, so a later switchVideoStreamProfileId needs init to run again.
     */
    @Override
    public void release() {
        engine = null;
        callBack = null;
        playerListener = null;
    }

    @Override
    public void setStreamProfileChangeListener(StreamProfileChangeCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Synchronized so two switches cannot interleave their writes to the shared clarityMessage;
     * the metric records the requested id, not the pod's result.
     */
    @Override
    public synchronized void switchVideoStreamProfileId(int profileId) {
        final String message = buildSwitchMessage(profileId);
        AcLog.d("ClarityService", message);
        engine.sendMessage(message);
        MonitorHelper.reportCommonMetric(
            "switch_video_stream_profile",
            LogCollectionUtil.createMap(
                LogCollectionUtil.Metric("switch_video_stream_profile", profileId)
            ));
    }

    @Override
    public void init(PlayerContext context) {
        engine = context.getCoreEngine();
        playerListener = context.getPlayerListener();
        gamePlayerListener = context.getGamePlayerListener();
    }

    /**
     * Writes clarity into the shared request and then serializes it, so the returned string holds
     * the value as of this call, and the field keeps that value afterwards.
     */
    public String buildSwitchMessage(int clarity) {
        this.clarityMessage.event_data.clarity = clarity;
        return JsonConverterHolder.getInstance().getConverter().toJson(this.clarityMessage);
    }
}
