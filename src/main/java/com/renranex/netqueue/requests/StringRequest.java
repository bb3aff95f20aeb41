/*
 * Reads a response as UTF-8 text.
 */
package com.renranex.netqueue.requests;

import com.renranex.netqueue.base.Request;
import com.renranex.netqueue.base.Response;

import java.nio.charset.StandardCharsets;

/**
 * A request whose response is read as UTF-8 text.
 */
public class StringRequest extends Request<String> {
    public StringRequest(HttpMethod httpMethod, String url, RequestListener<String> listener) {
        super(httpMethod, url, listener);
    }

    @Override
    public String parseResponse(Response response) {
        // Only called by deliverResponse when raw data is non-null; an empty body gives "".
        return new String(response.getRawData(), StandardCharsets.UTF_8);
    }
}
