/*
 * Sends every SDK request through one private path. The public post and get overloads differ only
 * in how they build the body and the string to sign; request then attaches the signed headers plus
 * userId and hands off to DxHttpClient. Credentials and channels live in static fields that the
 * setters write and every request reads, so they must be set before the first call. Any exception
 * along the way is logged and turned into a null result.
 */
package elvetia.gamebox;

import android.content.Context;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * SDK的HTTP请求. 每个请求带签名头: appKey, timestamp, sign(HMAC-SHA256(appSecret, appKey + timestamp +
 * 载荷)的十六进制, POST的载荷为请求体, GET为按键排序的"k=v&..."参数), channel, subChannel, 以及本机用户id userId
 * (服务端按用户给出游戏的已玩时长).
 * 失败时返回null, 不抛出异常.
 */
public class HttpPoster {
    private static final String TAG = "HttpPoster";

    private static String appKey;
    private static String appSecret;
    private static String distributeChannel;
    private static String subChannel;

    /**
     * Timeouts are in milliseconds; every overload except post(Context, String, byte[], Options)
     * uses these defaults.
     */
    public static class Options {
        public int connectTimeout = 15000;
        public int readTimeout = 15000;
    }

    public static void setAppCredentials(String key, String secret) {
        appKey = key;
        appSecret = secret;
    }

    public static void setDistributeChannel(String channel) {
        distributeChannel = channel;
    }

    public static void setSubChannel(String channel) {
        subChannel = channel;
    }

    public static String post(Context context, String url, String body) {
        return post(context, url, body, "application/json");
    }

    public static String post(Context context, String url, byte[] body) {
        return post(context, url, body, new Options());
    }

    public static String post(Context context, String url, byte[] body, Options options) {
        // The body is signed as its UTF-8 text and sent with a JSON content type.
        return request(context, url, body, "application/json", new String(body, StandardCharsets.UTF_8), options);
    }

    public static String post(Context context, String url, String body, String contentType) {
        return request(context, url, body.getBytes(StandardCharsets.UTF_8), contentType, body, new Options());
    }

    public static String doPost(Context context, String url, String jsonBody, String contentType) {
        return post(context, url, jsonBody, contentType);
    }

    public static String get(Context context, String url, String query) {
        // Parsing "?" + query as a Uri splits it into names and URL-decoded values, and a repeated
        // name keeps its first value. For example, "b=2&a=x%20y" gives {b=2, a=x y}.
        Uri uri = Uri.parse("?" + query);
        Map<String, Object> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return doGet(context, url, query, params);
    }

    public static String doGet(Context context, String url, String query, Map<String, Object> signParams) {
        StringBuilder payload = new StringBuilder();
        // The TreeMap sorts names so the signed payload does not depend on the map's order: {b=2,
        // a=x y} signs as "a=x y&b=2". The URL is still sent with the query unchanged.
        for (Map.Entry<String, Object> param : new TreeMap<>(signParams).entrySet()) {
            payload.append(payload.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
        }
        // A null body is what routes request to a GET.
        return request(context, url + "?" + query, null, null, payload.toString(), new Options());
    }

    private static String request(Context context, String url, byte[] body, String contentType, String payload,
                                  Options options) {
        try {
            HttpClient.RequestOptions requestOptions = new HttpClient.RequestOptions();
            requestOptions.connectTimeout = options.connectTimeout;
            requestOptions.readTimeout = options.readTimeout;
            requestOptions.requestHeaders = signHeaders(payload);
            // userId is added after signing, so it is not part of the signature.
            requestOptions.requestHeaders.put("userId", UserIdProvider.getUserId(context));
            if (body == null) {
                return DxHttpClient.create().get(context, url, requestOptions);
            }
            requestOptions.requestHeaders.put("Content-Type", contentType);
            return DxHttpClient.create().postData(context, url, body, requestOptions);
        } catch (Exception e) {
            SdkLogger.error(TAG, "request " + url, e);
            return null;
        }
    }

    private static HashMap<String, String> signHeaders(String payload) throws Exception {
        // The timestamp is both signed and sent, so the headers carry everything except the secret
        // that is needed to recompute the HMAC.
        String timestamp = String.valueOf(System.currentTimeMillis());
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sign = new StringBuilder();
        // The signed string is appKey, timestamp and payload joined with no separator, for example
        // "k1" + "<ts>" + "a=1". An unset appKey becomes the text "null". Each of the 32 HMAC
        // bytes becomes two lowercase hex digits, giving 64 characters.
        for (byte b : mac.doFinal((appKey + timestamp + payload).getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02x", b));
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("appKey", appKey);
        headers.put("timestamp", timestamp);
        headers.put("sign", sign.toString());
        // channel and subChannel are sent only after they are set, and neither is signed.
        if (distributeChannel != null) {
            headers.put("channel", distributeChannel);
        }
        if (subChannel != null) {
            headers.put("subChannel", subChannel);
        }
        return headers;
    }
}
