/*
 * Observes string messages, parses each as JSON and reads its action field. For the shanyan
 * action, it starts the ShanYan login flow when a ShanYan app id is configured. Null messages,
 * non-JSON messages and messages without an action are ignored.
 */
package com.sybedor.game;

import android.content.Context;

import androidx.lifecycle.Observer;

import com.sybedor.game.shanyan.ShanYan;

import org.json.JSONObject;

public class MessageReceiver implements Observer<String> {

    public static final String Action_GetShanYanPhoneNum = "shanyan";

    private Context context;

    public MessageReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onChanged(String msg) {
        try {

            JSONObject json = null;

            String action = null;

            if (msg != null) {
                try {
                    json = new JSONObject(msg);
                    // The has check matters because optString returns "" for a missing key, which
                    // would otherwise leave action non-null and reach the switch.
                    if (json.has("action")) {
                        action = json.optString("action");
                    }
                } catch (Exception e) {
                }
            }

            if (action == null) {
                return;
            }

            switch (action) {
                case Action_GetShanYanPhoneNum:
                    // SHANYAN_appId is null in BuildConfig, so this branch does nothing in this
                    // build. Otherwise, a new ShanYan is created for each message, using the corp
                    // key from Enviroment.
                    if (BuildConfig.SHANYAN_appId != null) {
                        ShanYan shanYan = new ShanYan(context, Enviroment.getInstance().getmCorpKey());
                        shanYan.loginMethod();
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
