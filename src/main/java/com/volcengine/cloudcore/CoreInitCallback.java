/*
 * Wraps a caller's InitCallBack for engine initialization. Success passes straight through. Any
 * failure is logged with its message and reported as ERROR_STREAM_GENERAL's code and text, so the
 * engine's own code never reaches the caller.
 */
package com.volcengine.cloudcore;

import com.volcengine.androidcloud.common.ErrorCode;
import com.volcengine.androidcloud.common.api.InitCallBack;
import com.volcengine.androidcloud.common.log.AcLog;

class CoreInitCallback implements InitCallBack {
  final CloudCoreManager manager;
  final InitCallBack callback;

  CoreInitCallback(CloudCoreManager manager, InitCallBack callback) {
    this.manager = manager;
    this.callback = callback;
  }

  @Override
  public void fail(int code, String message) {
    AcLog.e(manager.TAG, "core init fail: " + message);
    callback.fail(ErrorCode.ERROR_STREAM_GENERAL.first.intValue(), ErrorCode.ERROR_STREAM_GENERAL.second);
  }

  @Override
  public void success() {
    callback.success();
  }
}
