package com.belvazo.msdk.api;

import android.os.Bundle;

/** Stand-in: the BelvaZo game SDK's answer to a call (see PluginBelvaZoCore). */
public interface SQResultListener {
    void onSuccess(Bundle bundle);

    void onFailture(int code, String msg);
}
