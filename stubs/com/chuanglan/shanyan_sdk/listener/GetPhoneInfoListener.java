package com.chuanglan.shanyan_sdk.listener;

/** Stand-in: an answer of ShanYan's one-key login (see com.chuanglan.shanyan_sdk.OneKeyLoginManager). */
public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
