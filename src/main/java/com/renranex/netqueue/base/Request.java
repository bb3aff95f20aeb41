/*
 * Describes one call for RequestQueue. The stack reads the method, URL, cache flag and the body
 * built from params. After the call, deliverResponse parses the raw bytes through the subclass's
 * parseResponse and passes status, result and error text to the listener. T is the parsed type.
 */
package com.renranex.netqueue.base;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request of the queue: its method, url and form params (sent url-encoded in the body), and
 * the listener that gets the status and the parsed response.
 */
public abstract class Request<T> {
    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    public interface RequestListener<T> {
        void onComplete(int statusCode, T response, String errMsg);
    }

    private final HttpMethod mHttpMethod;
    private final String mUrl;
    private final RequestListener<T> mListener;
    /**
     * A HashMap, so the order of params in the body is not fixed.
     */
    private final Map<String, String> mParams = new HashMap<>();
    /**
     * Caching is on unless setShouldCache(false) is called.
     */
    private boolean mShouldCache = true;

    public Request(HttpMethod httpMethod, String url, RequestListener<T> listener) {
        mHttpMethod = httpMethod;
        mUrl = url;
        mListener = listener;
    }

    public HttpMethod getHttpMethod() {
        return mHttpMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    /** The live params: what the caller puts here is sent. */
    public Map<String, String> getParams() {
        return mParams;
    }

    public void setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
    }

    public boolean shouldCache() {
        return mShouldCache;
    }

    /**
     * Builds "key=value" pairs joined with "&", each side URL-encoded as UTF-8; for example, {"a
     * b": "1&2"} gives "a+b=1%262".
     */
    public byte[] getBody() throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        // Encoding cannot fail for UTF-8, but the checked exception still reaches the caller's
        // signature.
        return body.toString().getBytes("UTF-8");
    }

    public abstract T parseResponse(Response response);

    /** Hands the response, parsed when it has a body, to the listener. */
    public void deliverResponse(Response response) {
        // With no listener, nothing is parsed.
        if (mListener != null) {
            // Raw data is null only when no answer came, so parseResponse is never handed a null
            // array.
            T result = response.getRawData() != null ? parseResponse(response) : null;
            mListener.onComplete(response.getStatusCode(), result, response.getErrMsg());
        }
    }
}
