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

    public static Map<String, Object> getExtras(CloudConfig aCloudConfig) {
        List<String> keys = Lists.listOf(new String[]{});

        //filterOutextraparameter
        return filterExtras(keys, aCloudConfig.getExtras());
    }

    public static boolean isFlagEnabled(CloudConfig aCloudConfig) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(aCloudConfig.getExtras());
            if (jsonObject.has("")) {
                return jsonObject.getBoolean("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    public static Map<String, Object> getDefaultExtras(CloudConfig aCloudConfig) {
        List<String> keys = Lists.listOf(new String[]{});
        return filterExtras(keys, aCloudConfig.getExtras());
    }

    /**
     * Sends a signed POST request.
     *
     * @param requestBody request body, sent as JSON
     * @param urlParams   parameters used to build the request URL
     * @param type        request type, 1 selects the second signing variant
     * @param isBoe       whether to use the test (BOE) host instead of production; both are HTTPS
     * @param callback    receives request errors
     */
    public void sendRequest(String serviceName,
                            String serviceVersion,
                            String method,
                            Map<String, Object> requestBody,
                            Map<String, Object> urlParams,
                            int type,
                            boolean isBoe,
                            final ResponseCallback callback) {
        String url = ApiUrlBuilder.getInstance().buildUrl(type, isBoe, urlParams);
        Request request = new HttpRequest(this, callback, url);
        String temp = JsonUtils.toJsonString(requestBody);
        AcLog.d(tag, "url:" + url + ", Parameter:" + temp);
        request.setContentType("application/json");
        request.body = temp.getBytes();

        Map<String, String> map = new HashMap<>();
        map.put("Content-Length", String.valueOf(request.body.length));

        request.setHeaders(type == 1 ?
                com.volcengine.androidcloud.common.sign.RequestSigner.signGameRequest(serviceName, serviceVersion, method, UrlParams.parseQuery(url),
                        map, temp
                ) :
                com.volcengine.androidcloud.common.sign.RequestSigner.signPhoneRequest(serviceName, serviceVersion, method, UrlParams.parseQuery(url),
                        map, temp
                ));
        request.setMethod("POST");
        HttpDispatcher.getInstance().send(request);
    }

    public static Map<String, Object> filterExtras(List<String> keySet, String extra) {
        Map<String, Object> map = new ArrayMap<>();
        try {
            JSONObject json = new JSONObject(extra);

            for (String s : keySet) {
                if (json.has(s)) {
                    map.put(s, json.get(s));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Receives request errors.
     */
    public interface ResponseCallback {
        /**
         * @param messageCode error code
         * @param message     error message
         */
        void onError(final int messageCode, final String message);

    }
}
