package com.chuanglan.shanyan_sdk.listener;

/** Stand-in: an answer of ShanYan's one-key login (see com.chuanglan.shanyan_sdk.OneKeyLoginManager). */
public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
