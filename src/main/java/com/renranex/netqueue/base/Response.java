/*
 * Carries a request's outcome from the stack to deliverResponse.
 */
package com.renranex.netqueue.base;

/**
 * What a request got: the HTTP status (-1 when no answer came), the body, and an error text.
 */
public class Response {
    private final int mStatusCode;
    private final byte[] mRawData;
    private final String mErrMsg;

    public Response(int statusCode, byte[] rawData, String errMsg) {
        mStatusCode = statusCode;
        // The array is stored and later returned as given, not copied.
        mRawData = rawData;
        // HttpUrlConnStack leaves this null for any HTTP status, including 4xx and 5xx; read the
        // status code for those.
        mErrMsg = errMsg;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public byte[] getRawData() {
        return mRawData;
    }

    public String getErrMsg() {
        return mErrMsg;
    }
}
