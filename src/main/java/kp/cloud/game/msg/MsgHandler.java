/*
 * Forwards every non-null message from the cloud device to the DataBus key THIRD_MSG_RECEIVED as a
 * String, dropping the topic. After destory() all further messages are ignored.
 */
package kp.cloud.game.msg;

import android.content.Context;

import kp.cloud.game.databus.DataBus;
import kp.cloud.game.databus.DataBusKeys;

import renranex.game.kit.CloudMessageListener;

/**
 * Hands the messages of the game's cloud device to the app: each one is posted on DataBus
 * "thirdMsgReceived", until destory().
 */
public class MsgHandler implements CloudMessageListener {
    /**
     * Volatile so that a destory() call on one thread is seen by onMessage on another.
     */
    private volatile boolean mDestroyed;

    public MsgHandler(Context context, String corpId, String pkgName) {
    }

    @Override
    public void onMessage(String data) {
        // The form without a topic is handled like a message with a null topic.
        onMessage(null, data);
    }

    @Override
    public void onMessage(String topic, String data) {
        if (!mDestroyed && data != null) {
            DataBus.get().with(DataBusKeys.THIRD_MSG_RECEIVED, String.class).setValue(data);
        }
    }

    public void destory() {
        mDestroyed = true;
    }
}
