/*
 * Async init result: success, or fail with an error code and message.
 */
package com.volcengine.androidcloud.common.api;

/**
 * Outcome of an asynchronous init.
 */
public interface InitCallBack {
    void success();

    void fail(int code, String message);
}
