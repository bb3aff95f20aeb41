/*
 * Holds the SDK's process-wide network settings in static fields: app key and secret, channels,
 * and the server base from which every endpoint string is built. An init overload must run before
 * any request, because it stores the secret RequestHelper signs with, chooses the host, rebuilds
 * the endpoints and pushes credentials and channel into HttpPoster. Until then the endpoints use
 * the default host and the key and secret are null.
 */
package com.yd.elvetia.gameboxlib.impl.net;

import android.text.TextUtils;
import android.util.Log;

import elvetia.gamebox.HttpPoster;
import elvetia.gamebox.LogConfig;

public class ServerUrl {

    public static String HTTP_API_APPKEY;
    public static String HTTP_API_APPSECRET;
	public static String DISTRIBUTE_CHANNEL;
    public static boolean IS_NEW_PASS = true;
    public static String SUB_CHANNEL;

    /**
     * Static initializers run in text order, so SERVER_HOST and GAME_HOST must stay above the
     * strings built from them.
     */
    private static String SERVER_HOST = "https://api.cloudgame.example/";
    public static String GAME_HOST = SERVER_HOST + "api/armcmapi/sdk/v1";
    public static String OLD_GAME_HOST = SERVER_HOST + "api/v1";

    public static String REPORT_URL = GAME_HOST + "/report/android";
    public static String GAME_LIST_URL = GAME_HOST + "/app/list/page";
    public static String DEVICE_CONNECT_URL = GAME_HOST + "/device/connect/apply";

    public static String QUEUE_JOIN_URL = GAME_HOST + "/queue/join";
    public static String QUEUE_INFO_URL = GAME_HOST + "/queue/info";
    public static String QUEUE_JUMP_URL = GAME_HOST + "/queue/jump";
    public static String QUEUE_EXIT_URL = GAME_HOST + "/queue/exit";


    public static void init(String appKey, String appSecret, String distributeChannel) {
        init(appKey, appSecret, distributeChannel, true);
    }

	/**
	 * Only a non-empty path changes logging, raising the level to DEBUG and writing to that path.
	 * Errors are printed, not thrown.
	 */
	public static void initLogConfig(String logPath) {
        try {
        if (!TextUtils.isEmpty(logPath)) {
            LogConfig.setLevel(Log.DEBUG);
            LogConfig.setOutputPath(logPath);
        }
          } catch (Exception e) {
          e.printStackTrace();
        }
    }

    /**
     * Endpoint strings are concatenated once, so every host change must be followed by this call.
     * GAME_HOST is rebuilt first because the other endpoints depend on it.
     */
    private static void initUrl() {
        GAME_HOST = SERVER_HOST + "api/armcmapi/sdk/v1";
        OLD_GAME_HOST = SERVER_HOST + "api/v1";

        REPORT_URL = GAME_HOST + "/report/android";
        GAME_LIST_URL = GAME_HOST + "/app/list/page";
        DEVICE_CONNECT_URL = GAME_HOST + "/device/connect/apply";

        QUEUE_JOIN_URL = GAME_HOST + "/queue/join";
        QUEUE_INFO_URL = GAME_HOST + "/queue/info";
        QUEUE_JUMP_URL = GAME_HOST + "/queue/jump";
        QUEUE_EXIT_URL = GAME_HOST + "/queue/exit";
    }
    /**
     * An empty or null sub-channel clears it in HttpPoster by passing null. SUB_CHANNEL keeps the
     * argument as given, so it may hold an empty string.
     */
    public static void setSubChannel(String subChannel) {
      if (!TextUtils.isEmpty(subChannel)) {
          HttpPoster.setSubChannel(subChannel);
       } else {
          HttpPoster.setSubChannel(null);
       }
        SUB_CHANNEL=subChannel;
     }
    /**
     * Always resets to the default host, even after another overload chose a different one. The
     * three-argument form calls this with isNewPass true.
     */
    public static void init(String appKey, String appSecret, String distributeChannel, boolean isNewPass) {
        HTTP_API_APPKEY = appKey;
        HTTP_API_APPSECRET = appSecret;
        IS_NEW_PASS = isNewPass;
        SERVER_HOST = "https://api.cloudgame.example/";
        initUrl();
        HttpPoster.setAppCredentials(appKey, appSecret);
		HttpPoster.setDistributeChannel(distributeChannel);
		DISTRIBUTE_CHANNEL=distributeChannel;
    }

    /**
     * isRd true selects the default host. False selects the same pair as env 2 below, chosen by
     * isNewPass.
     */
    public static void init(String appKey, String appSecret, String distributeChannel, boolean isNewPass, boolean isRd) {
        HTTP_API_APPKEY = appKey;
        HTTP_API_APPSECRET = appSecret;
        IS_NEW_PASS = isNewPass;
        if (!isRd) {
            if (isNewPass) {
                SERVER_HOST = "http://10.117.142.17:8788/";
            } else {
                SERVER_HOST = "http://sandbox.cloudgame.example/";
            }
        } else {
            SERVER_HOST = "https://api.cloudgame.example/";
        }
        initUrl();
        HttpPoster.setAppCredentials(appKey, appSecret);
        HttpPoster.setDistributeChannel(distributeChannel);
		DISTRIBUTE_CHANNEL=distributeChannel;
    }

    /**
     * env 2 picks one of two non-default hosts by isNewPass, and env 1 picks a separate host. Any
     * other value, e.g. 0 or 3, uses the default host.
     */
    public static void init(String appKey, String appSecret, String distributeChannel, boolean isNewPass, int env) {
        HTTP_API_APPKEY = appKey;
        HTTP_API_APPSECRET = appSecret;
        IS_NEW_PASS = isNewPass;
        if (env == 2) {
            if (isNewPass) {
                SERVER_HOST = "http://10.117.142.17:8788/";
            } else {
                SERVER_HOST = "http://sandbox.cloudgame.example/";
            }
        } else if (env == 1) {
            SERVER_HOST = "https://bac-api.cloudgame.example/";
        } else {
            SERVER_HOST = "https://api.cloudgame.example/";
        }
        initUrl();
        HttpPoster.setAppCredentials(appKey, appSecret);
		HttpPoster.setDistributeChannel(distributeChannel);
		DISTRIBUTE_CHANNEL=distributeChannel;
    }
}
