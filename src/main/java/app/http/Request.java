/*
 * Holds what HttpDispatcher reads to build the call, while subclasses supply the URL and receive
 * the outcome through deliver.
 */
package app.http;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request for HttpDispatcher: url, method, headers and an optional body.
 */
public abstract class Request {
    /**
     * null means no body is written.
     */
    public byte[] body;
    /**
     * Package-private, read by HttpDispatcher; set it with setMethod.
     */
    String method = "GET";
    /**
     * setHeaders merges into this map, so a repeated key keeps the newest value, and
     * setContentType replaces any Content-Type set before.
     */
    final Map<String, String> headers = new HashMap<>();

    public abstract String getUrl();

    public void setContentType(String contentType) {
        headers.put("Content-Type", contentType);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Called once the request is over, off the main thread.
     */
    abstract void deliver(int code, String message);
}
