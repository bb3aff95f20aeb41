/*
 * Wraps the caller's InitCallBack for engine start-up and adds a log line and a monitor report on
 * each path. On failure it reports -1 with the message and hands the caller the generic stream
 * error instead of errCode. It clears engine.initConfig only after the caller's fail returns, so
 * it is still set while that runs. On success it first applies the config's screenRecord setting,
 * then reports 0, and only then calls the caller's success.
 */
package com.volcengine.cloudcore.coreengine;

import com.volcengine.androidcloud.common.ErrorCode;
import com.volcengine.androidcloud.common.api.InitCallBack;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.log.MonitorHelper;
import com.volcengine.cloudcore.CoreConfig;

class EngineInitCallback implements InitCallBack {
    final ByteRtcEngine engine;
    final CoreConfig config;
    final InitCallBack callback;

    EngineInitCallback(ByteRtcEngine engine, CoreConfig config, InitCallBack callback) {
        this.engine = engine;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void fail(int errCode, String message) {
        AcLog.e("CoreEngine", "core init fail: " + message);
        MonitorHelper.engineInitReport(System.currentTimeMillis(), System.currentTimeMillis(), -1, message);
        callback.fail(ErrorCode.ERROR_STREAM_GENERAL.first, ErrorCode.ERROR_STREAM_GENERAL.second);
        engine.initConfig = null;
    }

    @Override
    public void success() {
        AcLog.i("CoreEngine", "core init success");
        engine.enableVideoScreenRecord(config.getRtcInitInfo().screenRecord);
        MonitorHelper.engineInitReport(System.currentTimeMillis(), System.currentTimeMillis(), 0, "success");
        callback.success();
    }
}
