/*
 * Performs one request synchronously over HttpURLConnection and always returns a Response, never
 * throwing. Other methods than GET send the params as a URL-encoded form body. The whole answer is
 * read into bytes, and any exception becomes status -1 with null data and the exception text.
 */
package com.renranex.netqueue.httpstacks;

import com.renranex.netqueue.base.Request;
import com.renranex.netqueue.base.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs a request over HttpURLConnection, with its params as a form body (other than GET).
 */
public class HttpUrlConnStack implements HttpStack {
    /**
     * Used for both the connect and the read limit: 15 seconds each.
     */
    private static final int TIMEOUT_MS = 15000;

    @Override
    public Response performRequest(Request<?> request) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // The request's shouldCache flag decides whether HttpURLConnection may use its
            // response cache.
            conn.setUseCaches(request.shouldCache());
            conn.setRequestMethod(request.getHttpMethod().name());
            // Every method other than GET writes a body, even an empty one when there are no
            // params.
            if (request.getHttpMethod() != Request.HttpMethod.GET) {
                byte[] body = request.getBody();
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            // For statuses of 400 and up the error stream is read, so the server's error body
            // still reaches the listener.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                // read returns 0 only for an empty buffer, so stopping on 0 or -1 ends at the end
                // of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    data.write(buffer, 0, n);
                }
                in.close();
            }
            return new Response(code, data.toByteArray(), null);
        } catch (Exception e) {
            // Null data makes deliverResponse skip parsing and hand the listener a null result.
            return new Response(-1, null, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
