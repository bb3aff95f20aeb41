package com.chuanglan.shanyan_sdk.tool;

import android.view.View;

/** Stand-in: the look of ShanYan's auth page, here the views the app adds to it (see OneKeyLoginManager). */
public class ShanYanUIConfig {
    final View[] customViews;

    public ShanYanUIConfig(View... customViews) {
        this.customViews = customViews;
    }
}
