/*
 * Reads the app's channel from manifest meta-data. It returns null when the package lookup fails,
 * when there is no meta-data or when there is no string 'channel' key.
 */
package kp.cloud.game.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ChannelUtils {
    /**
     * The app's channel: its manifest meta-data "channel" without the "CHANNEL_" prefix that keeps
     * the value a string; null when there is none.
     */
    public static String getChannel(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            String channel = meta != null ? meta.getString("channel") : null;
            // replace removes every 'CHANNEL_' in the value, not only a leading one; for example
            // 'CHANNEL_abc' gives 'abc'.
            return channel != null ? channel.replace("CHANNEL_", "") : null;
        } catch (Exception e) {
            return null;
        }
    }
}
