/*
 * Builds JSON request bodies for a game queue service and posts them: querying queue info,
 * joining, leaving and jumping ahead. Each static method puts userId from UserIdProvider and appId
 * from the game's gid, then sends the body through postApi to its own ServerUrl endpoint and waits
 * for the reply string. The reply becomes a JSONObject or a boolean. No state is kept between
 * calls, and every exception is caught inside and reported as null or false, so callers must check
 * the result.
 */
package com.yd.elvetia.gameboxlib.impl.queue;

import android.content.Context;
import android.text.TextUtils;

import com.yd.elvetia.gameboxlib.impl.model.GameInfoInner;
import com.yd.elvetia.gameboxlib.impl.net.ServerUrl;

import java.util.HashMap;

import org.json.JSONObject;

import elvetia.gamebox.HttpPoster;
import elvetia.gamebox.QueueResponseParser;
import elvetia.gamebox.SdkLogger;
import elvetia.gamebox.UserIdProvider;

public class QueueRequest {
    private static final String TAG = "QueueRequest";


    /**
     * Returns only the data object of the reply. An empty response gives null, and a reply without
     * a data object makes getJSONObject throw, which the catch below also turns into null.
     */
    public static JSONObject queryQueueInfo(Context context, GameInfoInner gameInfoInner, HashMap<String, Object> bundle) {
        try {
            JSONObject postBody = new JSONObject();
            postBody.put("userId", UserIdProvider.getUserId(context));
            postBody.put("appId", gameInfoInner.getGid());

            // The uuid field is sent only when both ids are non-empty, joined with a pipe: user id
            // u1 and uuid abc give u1|abc. Otherwise the key is left out.
            if (!TextUtils.isEmpty(gameInfoInner.getUserID()) && !TextUtils.isEmpty(gameInfoInner.getUuid())) {
                postBody.put("uuid", gameInfoInner.getUserID() + "|" + gameInfoInner.getUuid());
            }

            // The bundle is optional, and only its scriptUrl and params entries are copied, values
            // as they are. Any other key is ignored.
            if (null != bundle) {
                if (bundle.containsKey("scriptUrl")) {
                    postBody.put("scriptUrl", bundle.get("scriptUrl"));
                }

                if (bundle.containsKey("params")) {
                    postBody.put("params", bundle.get("params"));
                }
            }

            SdkLogger.debug(TAG, "queryQueueInfo postBody: " + postBody.toString());
            String response = postApi(context, ServerUrl.QUEUE_INFO_URL, postBody);

            SdkLogger.debug(TAG, "queryQueueInfo() response = " + response);
            if (!TextUtils.isEmpty(response)) {
                JSONObject obj = new JSONObject(response);
                return obj.getJSONObject("data");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same as the four-argument joinQueue with no bundle, so neither scriptUrl nor params is sent.
     */
    public static JSONObject joinQueue(Context context, GameInfoInner gameInfoInner, int appMemberLevel) {

        return joinQueue(context, gameInfoInner, appMemberLevel, null);
    }

    /**
     * Builds the same body as queryQueueInfo plus memberLevel, but hands the whole reply to
     * QueueResponseParser.parse instead of picking out data. Null means something threw on the
     * way.
     */
    public static JSONObject joinQueue(Context context, GameInfoInner gameInfoInner, int appMemberLevel, HashMap<String, Object> bundle) {

        try {
            JSONObject postBody = new JSONObject();
            postBody.put("userId", UserIdProvider.getUserId(context));
            postBody.put("appId", gameInfoInner.getGid());
            postBody.put("memberLevel", appMemberLevel);

            if (!TextUtils.isEmpty(gameInfoInner.getUserID()) && !TextUtils.isEmpty(gameInfoInner.getUuid())) {
                postBody.put("uuid", gameInfoInner.getUserID() + "|" + gameInfoInner.getUuid());
            }

            if (null != bundle) {
                if (bundle.containsKey("scriptUrl")) {
                    postBody.put("scriptUrl", bundle.get("scriptUrl"));
                }

                if (bundle.containsKey("params")) {
                    postBody.put("params", bundle.get("params"));
                }
            }

            SdkLogger.debug(TAG, "exitQueue postBody: " + postBody.toString());
            String response = postApi(context, ServerUrl.QUEUE_JOIN_URL, postBody);

            SdkLogger.debug(TAG, "exitQueue response = " + response);
            return QueueResponseParser.parse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Returns the success flag of the parsed result, and false whenever anything throws, so false
     * does not separate a refused exit from a failed request.
     */
    public static boolean exitQueue(Context context, GameInfoInner gameInfoInner) {
        try {
            JSONObject postBody = new JSONObject();
            postBody.put("userId", UserIdProvider.getUserId(context));
            postBody.put("appId", gameInfoInner.getGid());

            if (!TextUtils.isEmpty(gameInfoInner.getUserID()) && !TextUtils.isEmpty(gameInfoInner.getUuid())) {
                postBody.put("uuid", gameInfoInner.getUserID() + "|" + gameInfoInner.getUuid());
            }

            SdkLogger.debug(TAG, "exitQueue postBody: " + postBody.toString());
            String response = postApi(context, ServerUrl.QUEUE_EXIT_URL, postBody);

            SdkLogger.debug(TAG, "exitQueue response = " + response);
            return QueueResponseParser.parseResult(response).isSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Sends queueCount under the key jumpCount with the member level. Unlike the other requests,
     * it never adds the uuid field or bundle entries.
     */
    public static JSONObject accelerateQueue(Context context, GameInfoInner gameInfoInner, int queueCount, int appMemberLevel) {
        try {
            JSONObject postBody = new JSONObject();
            postBody.put("userId", UserIdProvider.getUserId(context));
            postBody.put("appId", gameInfoInner.getGid());
            postBody.put("jumpCount", queueCount);
            postBody.put("memberLevel", appMemberLevel);

            SdkLogger.debug(TAG, "accelerateQueue postBody: " + postBody.toString());
            String response = postApi(context, ServerUrl.QUEUE_JUMP_URL, postBody);

            SdkLogger.debug(TAG, "accelerateQueue response = " + response);
            return QueueResponseParser.parse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Single path for every request: the body is serialized to a string and posted with an
     * application/json content type, and the raw reply string is returned.
     */
    private static String postApi(Context context, String url, JSONObject postBody) {
        return HttpPoster.post(context, url, postBody.toString(), "application/json");
    }

}
