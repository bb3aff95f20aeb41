/*
 * Blocking calls to the older queue service. Each call builds a JSON body holding the user id from
 * UserIdProvider and the game id as appId. It encrypts the body through RequestHelper and posts it
 * to a path under ServerUrl.OLD_GAME_HOST. Any exception, including a reply without a "response"
 * field, is printed and swallowed, so callers only ever see null or -1. QueueManager calls these
 * from its background tasks when isNewPass is false.
 */
package com.yd.elvetia.gameboxlib.impl.queue;

import android.content.Context;
import android.text.TextUtils;

import com.yd.elvetia.gameboxlib.impl.model.GameInfoInner;
import com.yd.elvetia.gameboxlib.impl.net.RequestHelper;
import com.yd.elvetia.gameboxlib.impl.net.ServerUrl;

import org.json.JSONObject;

import elvetia.gamebox.UserIdProvider;
import elvetia.gamebox.HttpPoster;
import elvetia.gamebox.SdkLogger;

public class OldQueueRequest {
    private static final String TAG = "QueueRequest";

    /**
     * Asks the server to move the user forward by jumpCount, sending the member level too. Returns
     * the inner "response" object, or null on an empty reply or any failure.
     */
    public static JSONObject accelerateQueue(Context context, int gid, int jumpCount, int memberLevel) {
        try {
            JSONObject requestJs = new JSONObject();
            requestJs.put("cuid", UserIdProvider.getUserId(context));
            requestJs.put("appId", gid);
            requestJs.put("jumpCount", jumpCount);
            requestJs.put("memberLevel", memberLevel);
            SdkLogger.debug(TAG, "accelerateQueue postBody: " + requestJs.toString());
            String response = HttpPoster.post(context, ServerUrl.OLD_GAME_HOST + "/play/queue/jump", RequestHelper.encryptPostBody(requestJs.toString()));
            SdkLogger.debug(TAG, "accelerateQueue response = " + response);
            if (!TextUtils.isEmpty(response)) {
                // getJSONObject throws when "response" is absent; the catch below turns that into
                // a null result.
                return new JSONObject(response).getJSONObject("response");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the "status" field of the reply. It gives -1 when the field is missing, the reply is
     * empty or anything throws, and QueueManager counts only 0 as a successful exit.
     */
    public static int exitQueue(Context context, int gid) {
        try {
            JSONObject requestJs = new JSONObject();
            requestJs.put("cuid", UserIdProvider.getUserId(context));
            requestJs.put("appId", gid);
            SdkLogger.debug(TAG, "exitQueue postBody: " + requestJs.toString());
            String response = HttpPoster.post(context, ServerUrl.OLD_GAME_HOST + "/play/queue/exit", RequestHelper.encryptPostBody(requestJs.toString()));
            SdkLogger.debug(TAG, "exitQueue response = " + response);
            if (!TextUtils.isEmpty(response)) {
                return new JSONObject(response).getJSONObject("response").optInt("status", -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Enters the queue for the game's id. The returned object carries queueRanking and, when the
     * ranking is 0, the device fields that QueueManager reads.
     */
    public static JSONObject joinQueue(Context context, GameInfoInner gameInfo, int memberLevel) {
        try {
            JSONObject requestJs = new JSONObject();
            requestJs.put("cuid", UserIdProvider.getUserId(context));
            requestJs.put("appId", gameInfo.getGid());
            requestJs.put("memberLevel", memberLevel);
            SdkLogger.debug(TAG, "exitQueue postBody: " + requestJs.toString());
            String response = HttpPoster.post(context, ServerUrl.OLD_GAME_HOST + "/play/queue/in", RequestHelper.encryptPostBody(requestJs.toString()));
            SdkLogger.debug(TAG, "exitQueue response = " + response);
            if (!TextUtils.isEmpty(response)) {
                return new JSONObject(response).getJSONObject("response");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 查询排队状态
    public static JSONObject queryQueueInfo(Context context, int gid) {
        // Returns the inner object holding queueRanking and queueWaitTime, or null, which
        // QueueManager reports as QUERY_FAILED.
        try {
            JSONObject requestJs = new JSONObject();
            requestJs.put("cuid", UserIdProvider.getUserId(context));
            requestJs.put("appId", gid);
            SdkLogger.debug(TAG, "queryQueueInfo postBody: " + requestJs.toString());
            String response = HttpPoster.post(context, ServerUrl.OLD_GAME_HOST + "/play/queue/info", RequestHelper.encryptPostBody(requestJs.toString()));
            SdkLogger.debug(TAG, "queryQueueInfo() response = " + response);
            if (!TextUtils.isEmpty(response)) {
                return new JSONObject(response).getJSONObject("response");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
