package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

/**
 * Stand-in for MSA, the device-makers' advertising-id service, which a device has or lacks: this one
 * lacks it, so InitSdk answers 1008612 (device not supported) and calls no listener.
 */
public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLog, IIdentifierListener listener) {
        return 1008612;
    }
}
