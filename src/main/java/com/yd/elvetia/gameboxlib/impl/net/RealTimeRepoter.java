/*
 * Sends analytics events to ServerUrl.REPORT_URL from one background thread. A single process-wide
 * instance, created by the first getInstance call, owns a HandlerThread whose Handler receives
 * report messages. reportEvent wraps a key and value into a JSON string and queues it, so callers
 * never wait on the network and events post one at a time in queue order.
 */
package com.yd.elvetia.gameboxlib.impl.net;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import elvetia.gamebox.HttpPoster;
import elvetia.gamebox.SdkLogger;

public class RealTimeRepoter {
    private static final int MSG_REPORT_EVENT_JSON = 1;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private Context mContext;
    private static volatile RealTimeRepoter sRepoter;

    private static final String TAG = "RealTimeReporter";

    /**
     * Keeps only the application context, so the long-lived instance does not hold the caller's
     * Activity.
     */
    private RealTimeRepoter(Context context) {
        mContext = context.getApplicationContext();
        init();
    }

    /**
     * Double-checked locking on the volatile field creates the instance once. Contexts passed on
     * later calls are ignored.
     */
    public static RealTimeRepoter getInstance(Context context) {
        if (sRepoter == null) {
            synchronized (RealTimeRepoter.class) {
                if (sRepoter == null) {
                    sRepoter = new RealTimeRepoter(context);
                }
            }
        }
        return sRepoter;
    }

    private void init() {
        mHandlerThread = new HandlerThread("real-time");
        mHandlerThread.start();
        // The Handler is bound to the new thread's Looper, so handleMessage and the HTTP post run
        // on that thread.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                processMsg(msg);
            }
        };
    }

    private void processMsg(Message msg) {
        switch (msg.what) {
            case MSG_REPORT_EVENT_JSON:
                reportToServer((String) msg.obj, ServerUrl.REPORT_URL);
                break;
        }
    }

    /**
     * Returns true only when responseHeader.status is 200. A null reply, a missing header,
     * unparseable text or any exception leaves -1 and gives false.
     */
    private boolean reportToServer(String datas, String url) {
        int statusCode = -1;
        try {
            SdkLogger.debug(TAG, "reportToServer post = " + datas);
            String response = HttpPoster.post(mContext, url, RequestHelper.encryptPostBody(datas).getBytes());
            SdkLogger.debug(TAG, "reportToServer response = " + response);
            if (response != null) {
                JSONObject respObj = new JSONObject(response);
                JSONObject header = respObj.optJSONObject("responseHeader");
                if (header != null) {
                    statusCode = header.optInt("status", -1);
                }

            }
        } catch (Exception ex) {

        }
        return statusCode == 200;
    }

    public void reportEvent(String eventType, JSONObject value) {
        JSONObject eventObj = new JSONObject();
        try {
            eventObj.put("key", eventType);
            eventObj.put("value", value);
            Message message = mHandler.obtainMessage();
            message.what = MSG_REPORT_EVENT_JSON;
            message.obj = eventObj.toString();
            mHandler.sendMessage(message);
        } catch (JSONException e) {
        }
    }

    /**
     * Unlike the JSONObject overload, value is stored as a string, so JSON text passed here is
     * sent escaped inside quotes rather than nested as an object.
     */
    public void reportEvent(String key, String json) {
        JSONObject eventObj = new JSONObject();
        try {
            eventObj.put("key", key);
            eventObj.put("value", json);
            Message message = mHandler.obtainMessage();
            message.what = MSG_REPORT_EVENT_JSON;
            message.obj = eventObj.toString();
            mHandler.sendMessage(message);
        } catch (JSONException e) {
        }
    }
}
