package app.net;

import android.util.ArrayMap;

import app.http.HttpDispatcher;
import app.http.Request;
import app.pod.ApiUrlBuilder;
import app.util.JsonUtils;
import app.util.UrlParams;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.utils.collection.Lists;
import com.volcengine.cloudphone.base.CloudConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetService {
    private final String tag;

    public NetService() {
        tag = "NET_SERVICE";
    }

    public static Map<String, Object> getExtras(CloudConfig config) {
        List<String> keys = Lists.listOf(new String[]{});

        //filterOutextraparameter
        return filterExtras(keys, config.getExtras());
    }

    public static boolean isFlagEnabled(CloudConfig config) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(config.getExtras());
            if (jsonObject.has("")) {
                return jsonObject.getBoolean("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    public static Map<String, Object> getDefaultExtras(CloudConfig config) {
        List<String> keys = Lists.listOf(new String[]{});
        return filterExtras(keys, config.getExtras());
    }

    /**
     * Sends a signed POST request.
     *
     * @param requestBody request body, sent as JSON
     * @param urlParams   parameters used to build the request URL
     * @param serviceType service type, 1 selects the game service and the second signing variant
     * @param isBoe       whether to use the test (BOE) host instead of production; both are HTTPS
     * @param callback    receives the response, or the failure
     */
    public void sendRequest(String ak,
                            String sk,
                            String sessionId,
                            Map<String, Object> requestBody,
                            Map<String, Object> urlParams,
                            int serviceType,
                            boolean isBoe,
                            final ResponseCallback callback) {
        String url = ApiUrlBuilder.getInstance().buildUrl(serviceType, isBoe, urlParams);
        Request request = new HttpRequest(this, callback, url);
        String json = JsonUtils.toJsonString(requestBody);
        AcLog.d(tag, "url:" + url + ", Parameter:" + json);
        request.setContentType("application/json");
        request.body = json.getBytes();

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Length", String.valueOf(request.body.length));

        request.setHeaders(serviceType == 1 ?
                com.volcengine.androidcloud.common.sign.RequestSigner.signGameRequest(ak, sk, sessionId, UrlParams.parseQuery(url),
                        headers, json
                ) :
                com.volcengine.androidcloud.common.sign.RequestSigner.signPhoneRequest(ak, sk, sessionId, UrlParams.parseQuery(url),
                        headers, json
                ));
        request.setMethod("POST");
        HttpDispatcher.getInstance().send(request);
    }

    public static Map<String, Object> filterExtras(List<String> keySet, String extra) {
        Map<String, Object> map = new ArrayMap<>();
        try {
            JSONObject json = new JSONObject(extra);

            for (String key : keySet) {
                if (json.has(key)) {
                    map.put(key, json.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Receives the response of a request on the main thread.
     */
    public interface ResponseCallback {
        /**
         * @param statusCode HTTP status, or -1 when the request failed
         * @param message    response body, or the failure
         */
        void onResponse(final int statusCode, final String message);

    }
}
