package com.chuanglan.shanyan_sdk.listener;

/** Stand-in: an answer of ShanYan's one-key login (see com.chuanglan.shanyan_sdk.OneKeyLoginManager). */
public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
