/*
 * Handles the result of loading the native libraries. On success it reports device OS and CPU core
 * count, marks the manager as initialized, and then tells the init listener. On failure it sends
 * the same device report, records an init result of -1 and -1 with a message, and fails the
 * listener with code 2400.
 */
package com.volcengine.cloudphone.base;

import com.volcengine.androidcloud.common.log.MonitorHelper;
import com.volcengine.androidcloud.common.utils.DeviceInfoUtils;
import com.volcengine.androidcloud.common.utils.LogCollectionUtil;
import com.volcengine.cloudcore.sodownload.SoLoadCallback;
import com.volcengine.cloudphone.apiservice.outinterface.InitListener;

class SoDownloadCallback implements SoLoadCallback {
    final CloudManager manager;
    final InitListener listener;

    SoDownloadCallback(final CloudManager manager, final InitListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        MonitorHelper.reportCommon("download_so_success", LogCollectionUtil.createMap(LogCollectionUtil.Category("device_os", DeviceInfoUtils.getOsVersion())),
                LogCollectionUtil.createMap(LogCollectionUtil.Metric("device_cpu", DeviceInfoUtils.getCpuInfo().coreCount)));

        // The manager is marked as initialized before the listener hears of success, so code that
        // runs in initSuccess sees an initialized manager.
        manager.onSdkInitialized();
        listener.initSuccess();
    }

    @Override
    public void onFailure() {
        MonitorHelper.reportCommon("download_so_fail", LogCollectionUtil.createMap(LogCollectionUtil.Category("device_os", DeviceInfoUtils.getOsVersion())),
                LogCollectionUtil.createMap(LogCollectionUtil.Metric("device_cpu", DeviceInfoUtils.getCpuInfo().coreCount)));

        MonitorHelper.reportSdkInitResult(System.currentTimeMillis(), -1, -1, "so download fail");
        // Failure does not touch the manager; only the listener learns of it.
        listener.initFail(2400, "ERROR_MESSAGE_FAILED_TO_DOWNLOAD_SO_STRING");
    }
}
