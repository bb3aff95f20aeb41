package com.belvazo.msdk;

import android.content.Context;

/**
 * Stand-in for the BelvaZo game SDK's build settings (see PluginBelvaZoCore): the SDK's game id,
 * partner id and refer (channel "media_ad_<cid>") of this build.
 */
public class SDKDataUtils {
    public static String getGID(Context context) {
        return "1001";
    }

    public static String getPID(Context context) {
        return "1";
    }

    public static String getRefer(Context context) {
        return "media_ad_3001";
    }
}
