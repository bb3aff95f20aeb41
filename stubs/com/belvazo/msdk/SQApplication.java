package com.belvazo.msdk;

import android.app.Application;

import com.belvazo.msdk.api.SQMediaReportInterface;
import com.belvazo.msdk.api.SQReportInterface;

/**
 * Stand-in for the BelvaZo game SDK's Application (see PluginBelvaZoCore): keeps the reporters the app
 * sets for the SDK, and starts the reporter when the app starts.
 */
public class SQApplication extends Application {
    public void setReporter(SQReportInterface reporter) {
        PluginBelvaZoCore.reporter = reporter;
    }

    public void setMediaReporter(SQMediaReportInterface mediaReporter) {
        PluginBelvaZoCore.mediaReporter = mediaReporter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (PluginBelvaZoCore.reporter != null) {
            PluginBelvaZoCore.reporter.init(this);
        }
    }
}
