/*
 * Registers one JrttReporter as both the data reporter and the media reporter before
 * super.onCreate() runs. Afterwards it sets the shared isReport flag from manifest meta-data, and
 * attachBaseContext hands the base context to IdsHelper.
 */
package com.belvazo.msdk.api.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.oaid.IdsHelper;
import com.belvazo.msdk.SQApplication;

/**
 * 初始化头条SDK的入口类。需要在AndroidManifest里配置
 */
public class JrttApplication extends SQApplication {

    public static boolean isReport = true;

    @Override
    public void onCreate() {
        JrttReporter jrttReporter = new JrttReporter();
        this.setReporter(jrttReporter);//设置上报数据实现类
        this.setMediaReporter(jrttReporter);//设置获取媒体id实现类

        super.onCreate();

        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The first five characters are dropped, and only a remainder of exactly "false"
            // disables reporting. A missing key or a value shorter than five characters throws, is
            // caught, and leaves isReport unchanged (true by default).
            String isReportValue = appInfo.metaData.getString("isReport").substring(5);
            Log.i("sqsdk", "onCreate:isReport_ " + isReportValue);
            if (isReportValue.equals("false")) {
                isReport = false;
            } else {
                isReport = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("sqsdk", "解析失败");
        }

    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //获取oaid
        IdsHelper.attachBaseContext(base);
    }
}
