/*
 * Observer for DataBus strings that parses each message as JSON. It forwards the raw string to
 * BelvaZoCore.send37Data only when "action" equals Action_SanqiMsg. Null, non-JSON or action-less
 * messages are dropped, and exceptions from the SDK call are caught.
 */
package com.sybedor.game;

import androidx.lifecycle.Observer;

import com.belvazo.msdk.BelvaZoCore;

import org.json.JSONObject;

public class SanqiMessageReceiver implements Observer<String> {
    /**
     * SanqiGameActivity.sendSuccessMessage puts the same value on the messages it posts.
     */
    public static final String Action_SanqiMsg = "sq_sdk_msg";
    @Override
    public void onChanged(String jsonMsg) {
        String action = null;
        if (jsonMsg != null) {
            try {
                JSONObject json = new JSONObject(jsonMsg);
                if (json.has("action")) {
                    action = json.optString("action");
                }
            } catch (Exception e) {
            }
        }
        if (action == null) {
            return;
        }
        try {
            if (action.equals(Action_SanqiMsg)) {
                //调用SDK方法，发送消息到三七SDK
                BelvaZoCore.getInstance().send37Data(jsonMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
