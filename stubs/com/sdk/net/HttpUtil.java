package com.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renranex.netqueue.base.Request;
import com.renranex.netqueue.core.RequestQueue;
import com.renranex.netqueue.core.SimpleNet;
import com.renranex.netqueue.requests.StringRequest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the BelvaZo game SDK's HTTP helper: a GET with the params url-encoded in the query, run
 * on the app's request queue; the answer comes on the main looper, a body of a status other than 200
 * as an error.
 */
public class HttpUtil {
    private static HttpUtil instance;
    private final RequestQueue queue = SimpleNet.newRequestQueue();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized HttpUtil getInstance(Context context) {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    public void get(String url, Map<?, ?> params, HttpRequestCallBack callBack) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<?, ?> param : params.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&")
                    .append(URLEncoder.encode(String.valueOf(param.getKey()), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), StandardCharsets.UTF_8));
        }
        queue.addRequest(new StringRequest(Request.HttpMethod.GET, url + query, (status, response, errMsg) ->
                main.post(() -> {
                    if (status == 200) {
                        callBack.onRequestSuccess(response);
                    } else {
                        callBack.onRequestError(status + " " + (errMsg != null ? errMsg : response));
                    }
                })));
    }
}
