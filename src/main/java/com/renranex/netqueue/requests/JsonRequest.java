package com.renranex.netqueue.requests;

import com.renranex.netqueue.base.Request;
import com.renranex.netqueue.base.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json请求
 */
public class JsonRequest extends Request<JSONObject> {
    /**
     * 使用构造函数
     * @param httpMethod http请求方式
     * @param url 请求url
     * @param listener 请求结果的回调
     */
    public JsonRequest(HttpMethod httpMethod, String url, RequestListener<JSONObject> listener) {
        super(httpMethod, url, listener);
    }

    /**
     * 对相应的结果进行转能json对象
     * @param response 待转换的结果
     * @return 返回得到的JSONObject对象
     */
    @Override
    public JSONObject parseResponse(Response response) {
        // Decodes with the platform default charset, which is UTF-8 on Android, so other encodings
        // would be misread.
        String jsonString = new String(response.getRawData());
        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            // A malformed body yields null rather than an exception, so callers must handle a null
            // result.
            e.printStackTrace();
            return null;
        }
    }
}
