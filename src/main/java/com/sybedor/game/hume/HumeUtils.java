/*
 * Reads the distribution channel from the Hume SDK when the build flag enables it. It returns null
 * when the flag is off or when the SDK call throws. A NoClassDefFoundError is caught as well, so a
 * build without the library gets null instead of crashing.
 */
package com.sybedor.game.hume;

import android.content.Context;

import com.bytedance.hume.readapk.HumeSDK;
import com.sybedor.game.BuildConfig;
import kp.cloud.game.utils.Logger;

public class HumeUtils {
    public static String getChannel(Context context) {
        if(!BuildConfig.supportHume){
            return null;
        }
        String channel = null;
        try {
            channel = HumeSDK.getChannel(context);
            Logger.info("HumeUtils","Hume channel:" + channel + ",,version:" + HumeSDK.getVersion());
        }catch (NoClassDefFoundError error) {
            Logger.error("HumeUtils",error.getMessage());
        }catch (Exception error) {
            Logger.error("HumeUtils",error.getMessage());
        }
        return channel;
    }
}
