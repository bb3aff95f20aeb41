/*
 * Checks by reflection for the HumeSDK class named in the code and reads its version and channel
 * through static methods. Both getChannel and autoSplitChannelPackage go through getChannelType.
 * getChannelType caches only a positive detection in a static field, so the split runs only for
 * that channel type and only with a non-empty channel.
 */
package com.belvazo.msdk;

import android.content.Context;
import android.text.TextUtils;

import com.social.sdk.common.util.LogUtils;

import java.lang.reflect.Method;

public class SQChannelUtils {

    private static final String TAG = "SQChannelUtils";

    public static final String CHANNEL_TYPE_TOUTIAO = "CHANNEL_TOUTIAO";

    /**
     * Only CHANNEL_TYPE_TOUTIAO is ever stored here, so a negative result stays empty and the
     * reflective lookup repeats on each call.
     */
    private static String mChannelType = "";

    /**
     * 自动刷包
     */
    public static boolean autoSplitChannelPackage(Context context, String gameName){
        //判断是否为头条渠道且为头条渠道母包
        String channelType = getChannelType(context);
        // Any other type, including the empty result, returns true without splitting. An empty
        // channel returns false.
        if (CHANNEL_TYPE_TOUTIAO.equals(channelType)){
            String channel = getChannel(context);
            if (TextUtils.isEmpty(channel)){
                LogUtils.e("母包?channel为空。");
                return false;
            }
            return SQSplitChannelUtils.splitChannelTouTiao(gameName,channel);
        }
        return true;
    }

    /**
     * 判断渠道类型
     */
    public static String getChannelType(Context context){


        //当前类型已查询过,直接返回
        if(!TextUtils.isEmpty(mChannelType)){
            return mChannelType;
        }

        String channelType = "";

        try {
            //头条渠道判断
            Class<?> clazz = Class.forName("com.bytedance.hume.readapk.HumeSDK");
            Method method = clazz.getDeclaredMethod("getVersion");
            Object object = method.invoke(null);
            LogUtils.e(TAG, "头条渠道-渠道SDK版本号：" + String.valueOf(object));
            channelType = CHANNEL_TYPE_TOUTIAO;
            mChannelType = channelType;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "非头条渠道:" + e.getLocalizedMessage());
        }


        return channelType;
    }


    /**
     * 获取渠道号
     */
    public static String getChannel(Context context) {

        try {
            String channelType = getChannelType(context);
            // Only the CHANNEL_TYPE_TOUTIAO case exists; an empty type matches none and falls
            // through to return "".
            switch (channelType){
                case CHANNEL_TYPE_TOUTIAO:
                    Class<?> clazz = Class.forName("com.bytedance.hume.readapk.HumeSDK");
                    Method method = clazz.getDeclaredMethod("getChannel", Context.class);
                    Object object = method.invoke(null, context);
                    LogUtils.e(TAG, "头条渠道-渠道号：" + String.valueOf(object));
                    // A non-String result makes the cast throw ClassCastException, which the catch
                    // turns into "". A null result is returned as null.
                    return (String) object;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
