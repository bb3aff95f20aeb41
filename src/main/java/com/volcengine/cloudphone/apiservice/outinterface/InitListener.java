/*
 * SDK init outcome: success, or failure with code and message.
 */
package com.volcengine.cloudphone.apiservice.outinterface;

public interface InitListener {
    void initSuccess();

    void initFail(int code, String message);
}
