/*
 * Application that installs MultiDex, sets up Bugly and the OAID only when the agree flag is
 * stored, and initialises Enviroment. It registers two observers that live as long as the process.
 * One turns "downloadState" maps into BelvaZo track events, and the other hands "thirdMsgReceived"
 * strings to MessageReceiver. Each download map must carry an Integer under "state", while "error"
 * and "path" are optional.
 */
package com.sybedor.game;

import android.content.Context;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.sybedor.game.oaid.OaidHelper;
import com.sybedor.game.utils.SharedUtils;
import com.belvazo.msdk.SQChannelUtils;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.sdk.JrttApplication;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kp.cloud.game.databus.DataBus;
import kp.cloud.game.databus.DataBusConts;

import renranex.game.kit.GameBoxManager;

/**
 * Application entry. It starts Bugly only after agreement and reports cloud download events to the
 * BelvaZo SDK.
 */
public class SanqiGameApplication extends JrttApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Bugly starts, and the OAID is read, only on launches after the agree flag is stored.
        if (SharedUtils.isAgree(getApplicationContext())) {
            initBugly();
            OaidHelper.load(this);
        }

        Enviroment.init(this);
        GameBoxManager.setDebug(true);
        DataBus.get().with("downloadState", Map.class).observeForever(map -> {
            // The cast needs an Integer under "state"; states not listed below are ignored.
            int state = (int) map.get("state");
            switch (state) {
                case DataBusConts.DOWNLOAD_STATE_DOWN_SUCC: {
                    BelvaZoCore.getInstance().track("cloud_download_succ", "下载成功", null);
                    break;
                }
                case DataBusConts.DOWNLOAD_STATE_DOWN_FAIL: {
                    HashMap<String, String> ext = new HashMap<>();
                    // The failure text is added only when present, under the key "ext".
                    if (map.containsKey("error")) {
                        ext.put("ext", (String) map.get("error"));
                    }
                    BelvaZoCore.getInstance().track("cloud_download_fail", "下载失败", ext);
                    break;
                }
                case DataBusConts.DOWNLOAD_STATE_INSTALL_CANCEL: {
                    BelvaZoCore.getInstance().track("cloud_cancel_install", "取消安装", null);
                    break;
                }
                case DataBusConts.DOWNLOAD_STATE_INSTALL_SUBMIT:{
                    BelvaZoCore.getInstance().track("cloud_open_game", "启动原生游戏", null);
                    // The channel package is split only when the map gives the installed apk's
                    // path.
                    if(map.containsKey("path")){
                        String apkPath = (String) map.get("path");
                        SQChannelUtils.autoSplitChannelPackage(getApplicationContext(), apkPath);
                    }
                    break;
                }
            }
        });
        // Cloud messages for the app itself; "shanyan" asks for the phone number.
        DataBus.get().with("thirdMsgReceived", String.class).observeForever(new MessageReceiver(this));

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after the base context is attached and before onCreate runs.
        MultiDex.install(base);
    }

    private void initBugly() {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Crash upload is enabled only in the main process, where the name equals the package
        // name, or when the name could not be read.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        // 设置渠道
        CrashReport.setAppChannel(context, "channel1");
        // 初始化Bugly
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    /**
     * 获取进程号对应的进程名
     *
     * @param pid 进程号
     * @return 进程名
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the arguments separated by NUL bytes. trim removes the trailing NULs
            // because they are below the space character, so "pkg\0" becomes "pkg".
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            // Any failure, including a missing file, ends with null; the reader is still closed in
            // finally.
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
