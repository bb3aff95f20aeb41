package com.sdk.net;

/** Stand-in: the BelvaZo game SDK's HTTP answer (see HttpUtil). */
public interface HttpRequestCallBack {
    void onRequestSuccess(String response);

    void onRequestError(String errorMsg);
}
