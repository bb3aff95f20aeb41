/*
 * Builds signed POST requests to the older device API to lease a game device, lease or release a
 * phone device, run a device operation and upload device properties, and turns the JSON replies
 * into DeviceInfo objects. Each body goes through RequestHelper.encryptPostBody, so ServerUrl must
 * be initialised first for the host and secret. Replies are read from their "response" member and
 * handed to private parsers that fill the identity, time and token fields and, for game devices, a
 * quality list. The methods that post catch any exception, log it and return null, false or
 * nothing instead of throwing.
 */
package com.yd.elvetia.gameboxlib.impl.net;

import android.content.Context;
import android.text.TextUtils;

import com.yd.elvetia.gameboxlib.GameInfo;
import com.yd.elvetia.gameboxlib.impl.model.DeviceInfo;
import com.yd.elvetia.gameboxlib.impl.model.GameQualityInfo;
import com.yd.elvetia.gameboxlib.impl.model.QueueRankInfoInner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import elvetia.gamebox.HttpPoster;
import elvetia.gamebox.SdkLogger;
import elvetia.gamebox.UserIdProvider;

public class OldDeviceRequest {
    private static final String TAG = "OldDeviceRequest";

    /**
     * playQueue tells the server whether the caller accepts a queue place, and isQueue also makes
     * the parser read the queue ranking. Returns null when "response" is empty, when it is absent
     * (length() then throws into the catch), or when posting or parsing fails.
     */
    public static DeviceInfo acquireDevice(Context context, GameInfo gameInfo, boolean isQueue,
                                           DeviceInfo.DeviceType deviceType) {
        DeviceInfo deviceInfo = null;
        try {
            JSONObject postData = new JSONObject();
            postData.put("cuid", UserIdProvider.getUserId(context));
            postData.put("type", deviceType.getType());
            postData.put("appId", String.valueOf(gameInfo.gid));
            postData.put("playQueue", isQueue);
            SdkLogger.debug(TAG, "acquireDevice post = " + postData.toString());
            String response = HttpPoster.post(context, ServerUrl.OLD_GAME_HOST + "/device/apply",
                    RequestHelper.encryptPostBody(postData.toString()));
            SdkLogger.debug(TAG, "acquireDevice response = " + response);
            JSONObject responseObj = new JSONObject(response);
            responseObj = responseObj.optJSONObject("response");
            if (responseObj.length() == 0) {
                return null;
            }
            deviceInfo = parseDeviceInfo(responseObj, isQueue);
        } catch (Exception e) {
            SdkLogger.error(TAG, "acquireDevice : ", e);
        }
        return deviceInfo;

    }

    /**
     * Leases a phone device by its pad code. The reply is parsed with fixed stream settings
     * instead of server quality data, and an empty reply or any failure gives null.
     */
    public static DeviceInfo acquirePhoneDevice(Context context, String deviceCode, DeviceInfo.DeviceType deviceType) {
        DeviceInfo deviceInfo = null;
        try {
            JSONObject postData = new JSONObject();
            postData.put("cuid", UserIdProvider.getUserId(context));
            postData.put("type", deviceType.getType());
            postData.put("padCode", deviceCode);
            SdkLogger.debug(TAG, "acquireDevice post = " + postData.toString());
            String response = HttpPoster.post(context, ServerUrl.OLD_GAME_HOST + "/pip/search/apply",
                    RequestHelper.encryptPostBody(postData.toString()));
            SdkLogger.debug(TAG, "acquireDevice response = " + response);
            JSONObject responseObj = new JSONObject(response);
            responseObj = responseObj.optJSONObject("response");
            if (responseObj.length() == 0) {
                return null;
            }
            deviceInfo = parsePhoneDeviceInfo(responseObj);
        } catch (Exception e) {
            SdkLogger.error(TAG, "acquireDevice : ", e);
        }
        return deviceInfo;
    }

    /**
     * Builds three fixed presets, one per pass: pass i gets resolution i + 2, and for i = 0, 1, 2
     * bit rates 2048, 4096, 8192 with resolution levels 3, 2, 1. The highest bit rate therefore
     * carries the lowest level number.
     */
    private static List<GameQualityInfo> getDefaultList() {
        List<GameQualityInfo> gameInfoList = new ArrayList<GameQualityInfo>();
        {
            for (int i = 0; i < 3; i++) {
                GameQualityInfo gameQualityInfo = new GameQualityInfo();
                gameQualityInfo.setGOP(50);
                gameQualityInfo.setCompressionType(2);
                gameQualityInfo.setMaxDescentFrame(1);
                gameQualityInfo.setMaxFrameRate(25);
                gameQualityInfo.setMinDescentFrame(1);
                gameQualityInfo.setMinFrameRate(20);
                gameQualityInfo.setResolution(i + 2);
                if (i == 0) {
                    // 标清
                    gameQualityInfo.setBitRate(2048);
                    gameQualityInfo.setResolutionLevel(3);
                } else if (i == 1) {
                    // 超清
                    gameQualityInfo.setBitRate(4096);
                    gameQualityInfo.setResolutionLevel(2);
                } else if (i == 2) {
                    // 蓝光
                    gameQualityInfo.setBitRate(8192);
                    gameQualityInfo.setResolutionLevel(1);
                }
                gameQualityInfo.setSound(1);
                gameInfoList.add(gameQualityInfo);
            }
        }
        return gameInfoList;
    }

    /**
     * Same upload without a package name, so the packageName key is left out of the body.
     */
    public static void mockDeviceInfo(Context context, String padCode,
                                      Map<String, String> params) {
        mockDeviceInfo(context, padCode, null, params);
    }

    /**
     * type is appended to "/device" as is, so it carries its own slash: a type of "/x" posts to
     * OLD_GAME_HOST + "/device/x". Both timeouts are 240000 (4 × 60000).
     */
    public static boolean operateDevice(Context context, String type, DeviceInfo devicInfo, String
            appId) {
        boolean result = false;
        try {
            HttpPoster.Options options = new HttpPoster.Options();
            options.connectTimeout = 60000 * 4;
            options.readTimeout = 60000 * 4;
            JSONObject postData = new JSONObject();
            postData.put("cuid", UserIdProvider.getUserId(context));
            postData.put("padCode", devicInfo.getDeviceId());
            postData.put("deviceToken", devicInfo.getToken());
            postData.put("appId", appId);
            String response = HttpPoster.post(context, ServerUrl.OLD_GAME_HOST + "/device" + type,
                    RequestHelper.encryptPostBody(postData.toString()).getBytes(), options);
            SdkLogger.debug(TAG, "operateDevice = " + response);
            JSONObject responseObj = new JSONObject(response);
            responseObj = responseObj.optJSONObject("response");
            // Reached once the post returns text that parses as a JSON object. A null devicInfo or
            // any other exception leaves result false.
            result = true;
        } catch (Exception e) {
            SdkLogger.error(TAG, "operateDevice : ", e);
        }
        return result;
    }

    /**
     * The quality block has its own try, so a missing app or demoAdapt object skips only the
     * qualities and the basic fields are still returned.
     */
    private static DeviceInfo parseDeviceInfo(JSONObject json, boolean isQueue) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(json.optString("padCode"));
        deviceInfo.setStatus(json.optInt("status"));
        deviceInfo.setUsedTime(json.optInt("usedTime"));
        deviceInfo.setTotalTime(json.optInt("totalTime"));
        deviceInfo.setToken(json.optString("deviceToken"));
        if (isQueue) {
            // 排队信息
            deviceInfo.setQueueInfo(parseQueueInfo(json));
        }
        try {
            JSONObject appJason = json.optJSONObject("app");
            JSONObject demoAdapt = appJason.optJSONObject("demoAdapt");
            JSONArray values = demoAdapt.optJSONArray("values");
            // With no array, or fewer than three entries, the quality lists and default index stay
            // unset.
            if (values != null && values.length() >= 3) {
                List<GameQualityInfo> gameInfoList = new ArrayList<GameQualityInfo>();
                for (int i = 0; i < values.length(); i++) {
                    GameQualityInfo gameQualityInfo = parseGameQualityInfo(values.getJSONObject(i));
                    // Entries are numbered from both ends, replacing the level
                    // parseGameQualityInfo derived. With three values, i = 0, 1, 2 get resolution
                    // levels 3, 2, 1 and levels 1, 2, 3.
                    gameQualityInfo.setResolutionLevel(values.length() - i);
                    gameQualityInfo.setLevel(i + 1);
                    gameInfoList.add(gameQualityInfo);
                }
                Collections.sort(gameInfoList);
                //添加第四项
                if (gameInfoList.size() < 4) {
                    // With exactly three entries, the last element after sorting is added again,
                    // giving four items whose last two slots are the same object.
                    gameInfoList.add(gameInfoList.get(gameInfoList.size() - 1));
                }
                deviceInfo.setGameQualityInfos(gameInfoList);
                deviceInfo.setServerGameQualityInfos(gameInfoList);
                // defaultIndex is subtracted from 4: 1 or a missing key gives 3, 0 gives 4, and 3
                // gives 1.
                int level = 4 - demoAdapt.optInt("defaultIndex", 1);
                deviceInfo.setDefaultGameQualityIndex(level);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * Missing numeric keys become 0 and the raw JSON is kept. Compression is fixed at 2, and the
     * level is 5 minus resolution, e.g. resolution 2 gives 3 and resolution 0 gives 5.
     */
    public static GameQualityInfo parseGameQualityInfo(JSONObject json) {
        GameQualityInfo gameQualityInfo = new GameQualityInfo();
        gameQualityInfo.setRaw(json);
        gameQualityInfo.setGOP(json.optInt("GOP"));
        gameQualityInfo.setBitRate(json.optInt("bitRate"));
        gameQualityInfo.setCompressionType(2);
        gameQualityInfo.setMaxDescentFrame(json.optInt("maxDescentFrame"));
        gameQualityInfo.setMinDescentFrame(json.optInt("minDescentFrame"));
        gameQualityInfo.setMaxFrameRate(json.optInt("maxFrameRate"));
        gameQualityInfo.setMinFrameRate(json.optInt("minFrameRate"));
        gameQualityInfo.setResolution(json.optInt("resolution"));
        gameQualityInfo.setResolutionLevel(5 - gameQualityInfo.getResolution());
        gameQualityInfo.setSound(json.optInt("sound"));
        return gameQualityInfo;
    }

    /**
     * A phone device gets default index 1 and one compat quality with compression 0, bit rate 2048
     * and level 3. No resolution is set on it.
     */
    private static DeviceInfo parsePhoneDeviceInfo(JSONObject json) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(json.optString("padCode"));
        deviceInfo.setStatus(json.optInt("status"));
        deviceInfo.setUsedTime(json.optInt("usedTime"));
        deviceInfo.setTotalTime(json.optInt("totalTime"));
        deviceInfo.setToken(json.optString("deviceToken"));
        deviceInfo.setDefaultGameQualityIndex(1);
        GameQualityInfo gameQualityInfo = new GameQualityInfo();
        deviceInfo.setCompatGameQualityInfo(gameQualityInfo);
        gameQualityInfo.setGOP(50);
        gameQualityInfo.setBitRate(2048);
        gameQualityInfo.setCompressionType(0);
        gameQualityInfo.setMaxDescentFrame(1);
        gameQualityInfo.setMaxFrameRate(25);
        gameQualityInfo.setMinDescentFrame(1);
        gameQualityInfo.setMinFrameRate(20);
        gameQualityInfo.setResolutionLevel(3);
        gameQualityInfo.setSound(1);
        return deviceInfo;
    }

    /**
     * Only a positive queueRanking returns data. A ranking of 0, or a missing one (which defaults
     * to -1), yields null.
     */
    private static QueueRankInfoInner parseQueueInfo(JSONObject json) {
        QueueRankInfoInner queueRankInfo = new QueueRankInfoInner();
        queueRankInfo.queueRanking = json.optInt("queueRanking", -1);
        queueRankInfo.playQueueCount = json.optInt("playQueueCount", -1);
        queueRankInfo.queueWaitTime = json.optInt("queueWaitTime");
        queueRankInfo.supportPlayQueue = json.optBoolean("supportPlayQueue");
        if (queueRankInfo.queueRanking > 0) {
            return queueRankInfo;
        }
        return null;
    }

    /**
     * Uses the same 240000 timeouts and result rule as operateDevice: true once the reply parses
     * as JSON, false on any exception.
     */
    public static boolean releaseCloudPhone(Context context, DeviceInfo devicInfo) {
        boolean result = false;
        try {
            HttpPoster.Options options = new HttpPoster.Options();
            options.connectTimeout = 60000 * 4;
            options.readTimeout = 60000 * 4;
            JSONObject postData = new JSONObject();
            postData.put("cuid", UserIdProvider.getUserId(context));
            postData.put("padCode", devicInfo.getDeviceId());
            postData.put("deviceToken", devicInfo.getToken());
            SdkLogger.debug(TAG, "operateDevice = "+devicInfo);
            String response = HttpPoster.post(context, ServerUrl.OLD_GAME_HOST + "/pip/search/release",
                    RequestHelper.encryptPostBody(postData.toString()).getBytes(), options);
            SdkLogger.debug(TAG, "operateDevice = " + response);
            JSONObject responseObj = new JSONObject(response);
            responseObj = responseObj.optJSONObject("response");
            result = true;
        } catch (Exception e) {
            SdkLogger.error(TAG, "operateDevice : ", e);
        }
        return result;
    }

    public static void mockDeviceInfo(Context context, String deviceCode,
                                      String packageName, Map<String, String> params) {

        try {
            JSONObject postData = new JSONObject();
            JSONObject padInfo = new JSONObject();
            postData.put("padCode", deviceCode);
            // padInfo is attached before it is filled. org.json stores the object itself, so the
            // keys added below still appear when postData is serialized.
            postData.put("padInfo", padInfo);
            if (!TextUtils.isEmpty(packageName)) {
                postData.put("packageName", packageName);
            }
            if (params != null && params.size() > 0) {
                for (String key : params.keySet()) {
                    padInfo.put(key, params.get(key));
                }
            }
            SdkLogger.debug(TAG, "mockDeviceInfo post = " + postData.toString());
            String response = HttpPoster.post(context, ServerUrl.OLD_GAME_HOST + "/device/baseinfo",
                    RequestHelper.encryptPostBody(postData.toString()));
            SdkLogger.debug(TAG, "mockDeviceInfo response = " + response);
        } catch (Exception e) {
            SdkLogger.error(TAG, "mockDeviceInfo : ", e);
        }
    }

    /**
     * Parses a reply fetched elsewhere by the same rules, never reading queue info. An empty,
     * missing or malformed "response" gives null.
     */
    public static DeviceInfo acquireDevice(String response) {
        DeviceInfo deviceInfo = null;
        try {
            JSONObject responseObj = new JSONObject(response);
            responseObj = responseObj.optJSONObject("response");
            if (responseObj.length() == 0) {
                return null;
            }
            deviceInfo = parseDeviceInfo(responseObj, false);
        } catch (Exception e) {
            SdkLogger.error(TAG, "acquireDevice : ", e);
        }
        return deviceInfo;
    }
}
