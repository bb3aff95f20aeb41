/*
 * Turns cloud-device server exchanges into model objects. The acquireDevice overloads post a JSON
 * request to the device-connect URL and hand the parsed code and data to the private
 * parseDeviceInfo. parseDeviceInfo builds a DeviceInfo with a status, connection details, optional
 * queue position and a list of quality presets, falling back to getDefaultList when the server
 * sends no appSetting. The other methods post or get separate device endpoints (base-info update,
 * device operations, paged device list) and parse their JSON replies. Every network method catches
 * its own exceptions, logs them and returns a fallback value instead of throwing.
 */
package com.yd.elvetia.gameboxlib.impl.net;

import android.content.Context;
import android.text.TextUtils;

import com.yd.elvetia.gameboxlib.DeviceStateInfo;
import com.yd.elvetia.gameboxlib.GameInfo;
import com.yd.elvetia.gameboxlib.impl.model.DeviceInfo;
import com.yd.elvetia.gameboxlib.impl.model.GameInfoInner;
import com.yd.elvetia.gameboxlib.impl.model.GameQualityInfo;
import com.yd.elvetia.gameboxlib.impl.model.QueueRankInfoInner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import elvetia.gamebox.HttpPoster;
import elvetia.gamebox.QueueResponseParser;
import elvetia.gamebox.SdkLogger;
import elvetia.gamebox.UserIdProvider;

public class DeviceRequest {

    private static final String TAG = "DeviceRequest";
    /**
     * Result codes compared against the code from QueueResponseParser in parseDeviceInfo; any code
     * other than success or time-out ends in status 1.
     */
    private static final int RESPONSE_CODE_SUCCESS = 0;
    private static final int RESPONSE_CODE_NO_DEVICE = 5803002;
    private static final int RESPONSE_CODE_TIME_OUT = 5804003;


    /**
     * Returns null if building, sending or parsing the request throws, so callers must check for
     * null as well as the status.
     */
    public static DeviceInfo acquireDevice(Context context, GameInfo game, boolean enableQueue,
                                           DeviceInfo.DeviceType type, HashMap<String, String> otherParams) {
        DeviceInfo deviceInfo = null;
        try {

            JSONObject params = new JSONObject();
            params.put("userId", UserIdProvider.getUserId(context));
            params.put("padType",type.getType());

            params.put("appId", String.valueOf(game.gid));

            // The uuid field is sent only when both parts are present, joined as "userID|uuid".
            if (!TextUtils.isEmpty(game.userID) && !TextUtils.isEmpty(game.uuid)) {
                params.put("uuid", game.userID + "|" + game.uuid);
            }

            // The flag is inverted on the wire: enabling the queue sends 0, disabling it sends 1.
            params.put("joinQueue", enableQueue ? 0 : 1);
            // Only the scriptUrl and params keys are forwarded; other entries in otherParams are
            // ignored.
            if (otherParams != null) {
                if (otherParams.containsKey("scriptUrl")) {
                    params.put("scriptUrl", otherParams.get("scriptUrl"));
                }
                if (otherParams.containsKey("params")) {
                    params.put("params", otherParams.get("params"));
                }
            }

            SdkLogger.debug(TAG, "acquireDevice post = " + params.toString());
            String response = HttpPoster.doPost(context, ServerUrl.DEVICE_CONNECT_URL, params.toString(),
                                            "application/json;charset=utf-8");
            SdkLogger.debug(TAG, "acquireDevice response = " + response);

            QueueResponseParser.Result result = QueueResponseParser.parse(response);
            // enableQueue also decides which queue field parseQueueInfo reads as the ranking.
            deviceInfo = parseDeviceInfo(result.code, result.data, enableQueue);
        } catch (Exception e) {
            SdkLogger.error(TAG, "acquireDevice : ", e);
        }
        return deviceInfo;
    }

    /**
     * Fallback presets used when the server sends no appSetting. The loop runs for i = 0, 1 and 2,
     * so three presets come out: resolution 4 with bit rate 8192 and level 1, resolution 3 with
     * 4096 and level 2, then resolution 2 with 2048 and level 3. All other settings are the same
     * in each.
     */
    private static List<GameQualityInfo> getDefaultList() {
        List<GameQualityInfo> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            GameQualityInfo qualityInfo = new GameQualityInfo();
            qualityInfo.setGOP(50);
            qualityInfo.setCompressionType(2);
            qualityInfo.setMaxDescentFrame(1);
            qualityInfo.setMaxFrameRate(25);
            qualityInfo.setMinDescentFrame(1);
            qualityInfo.setMinFrameRate(20);
            qualityInfo.setResolution(4 - i);
            if(i==3){
                qualityInfo.setBitRate(4096);
                qualityInfo.setResolutionLevel(4);
            }else if(i==2) {
                qualityInfo.setBitRate(2048);
                qualityInfo.setResolutionLevel(3);
            }else if(i==1){
                qualityInfo.setBitRate(4096);
                qualityInfo.setResolutionLevel(2);

            }else if(i==0){
                qualityInfo.setBitRate(8192);
                qualityInfo.setResolutionLevel(1);

            }
            qualityInfo.setSound(1);
            list.add(qualityInfo);
        }
        return list;
    }

    /**
     * The response is only logged, not parsed; failures are logged and swallowed, so callers get
     * no signal of success.
     */
    public static void mockDeviceInfo(Context context, String padCode, String packageName, Map<String, String> params) {
        try {

            JSONObject body = new JSONObject();
            JSONObject padInfo = new JSONObject();

            body.put("padCode", padCode);

            if (!TextUtils.isEmpty(packageName)) {
                body.put("packageName", packageName);
            }
            // Every map entry is copied into the nested padInfo object, which is sent even when
            // empty.
            if (params != null && params.size() > 0) {
                for (String key : params.keySet()) {
                    padInfo.put(key, params.get(key));
                }
            }
            body.put("padInfo", padInfo);
            SdkLogger.debug(TAG, "mockDeviceInfo post = " + body.toString());
            String response = HttpPoster.doPost(context, ServerUrl.GAME_HOST + "/device/updateBaseInfo", body.toString(),
                                            "application/json;charset=utf-8");
            SdkLogger.debug(TAG, "mockDeviceInfo response = " + response);


        } catch (Exception e) {
            SdkLogger.error(TAG, "mockDeviceInfo : ", e);
        }
    }

    /**
     * Returns true once the reply parses as a JSON object; a thrown request, non-JSON reply, or
     * null deviceInfo or game gives false.
     */
    @SuppressWarnings("unused")
    public static boolean operateDevice(Context context, String method, GameInfoInner game, DeviceInfo deviceInfo,
                                        HashMap<String, Object> otherParams) {
        boolean result = false;
        try {

            JSONObject params = new JSONObject();
            params.put("userId", UserIdProvider.getUserId(context));
            params.put("padCode", deviceInfo.getDeviceId());

            if (!TextUtils.isEmpty(game.getUserID()) && !TextUtils.isEmpty(game.getUuid())) {
                params.put("uuid", game.getUserID() + "|" + game.getUuid());
            }

            if (otherParams != null) {
                if (otherParams.containsKey("scriptUrl")) {
                    params.put("scriptUrl", otherParams.get("scriptUrl"));
                }
                if (otherParams.containsKey("params")) {
                    params.put("params", otherParams.get("params"));
                }
                // Unlike the acquire requests, this request also forwards delayTime.
                if (otherParams.containsKey("delayTime")) {
                    params.put("delayTime", otherParams.get("delayTime"));
                }
            }

            // The method string is appended straight after "/device", so it must carry its own
            // leading slash.
            String response = HttpPoster.doPost(context, ServerUrl.GAME_HOST + "/device" + method, params.toString(),
                                            "application/json;charset=utf-8");
            SdkLogger.debug(TAG, "operateDevice = " + response);

            JSONObject responseObject = new JSONObject(response);
            JSONObject data = responseObject.optJSONObject("response");
            result = true;
        } catch (Exception e) {
            SdkLogger.error(TAG, "operateDevice : ", e);
        }
        return result;
    }

    /**
     * Treats the data as a successful response, so status is 0 if connectInfo is present and 1
     * otherwise.
     */
    public static DeviceInfo parseDeviceInfo(JSONObject data, boolean needQueueInfo) {
        return parseDeviceInfo(RESPONSE_CODE_SUCCESS, data, needQueueInfo);
    }

    /**
     * Missing fields fall back to optInt's 0 and optString's empty string.
     */
    private static DeviceStateInfo parseDeviceStateInfo(JSONObject data) {
        DeviceStateInfo deviceInfo = new DeviceStateInfo();
        deviceInfo.padStatus = data.optInt("padStatus");
        deviceInfo.id = data.optInt("id");
        deviceInfo.padCode = data.optString("padCode");
        deviceInfo.idcAddress = data.optString("idcAddress");
        return deviceInfo;
    }

    /**
     * When resolution is absent, both the resolution level and the resolution default to 3; other
     * missing numbers become 0.
     */
    public static GameQualityInfo parseGameQualityInfo(JSONObject data) {
        GameQualityInfo qualityInfo = new GameQualityInfo();
        qualityInfo.setRaw(data);
        //resolution如果是取不到值的情况下
        qualityInfo.setResolutionLevel(data.optInt("resolution",3));
        qualityInfo.setResolution(data.optInt("resolution",3));
        qualityInfo.setGOP(data.optInt("gop"));
        qualityInfo.setBitRate(data.optInt("codeRate"));
        qualityInfo.setCompressionType(data.optInt("compactedType"));
        qualityInfo.setMaxDescentFrame(data.optInt("maxDropFrame"));
        qualityInfo.setMinDescentFrame(data.optInt("minDropFrame"));
        qualityInfo.setMaxFrameRate(data.optInt("maxFrameRate"));
        qualityInfo.setMinFrameRate(data.optInt("minFrameRate"));

        qualityInfo.setSound(data.optInt("voiceStatus"));
        qualityInfo.setLevel(data.optInt("level"));
        return qualityInfo;
    }
    @SuppressWarnings("unused")
    public static GameQualityInfo parseGameQualityInfoToken(JSONObject data) {
        GameQualityInfo qualityInfo = new GameQualityInfo();
        qualityInfo.setRaw(data);
        qualityInfo.setResolutionLevel(data.optInt("level", -1));
        qualityInfo.setGOP(data.optInt("gop"));
        qualityInfo.setBitRate(data.optInt("codeRate"));
        // compactedType is applied after compressionType, so it wins when both keys are present;
        // with neither key the compression type is left unset.
        if (data.has("compressionType")) {
            qualityInfo.setCompressionType(data.optInt("compressionType", 2));
        }
        if (data.has("compactedType")) {
            qualityInfo.setCompressionType(data.optInt("compactedType", 2));
        }
        qualityInfo.setMaxDescentFrame(data.optInt("maxDropFrame"));
        qualityInfo.setMinDescentFrame(data.optInt("minDropFrame"));
        qualityInfo.setMaxFrameRate(data.optInt("maxFrameRate"));
        qualityInfo.setMinFrameRate(data.optInt("minFrameRate"));
        qualityInfo.setResolutionLevel(data.optInt("resolution"));
        qualityInfo.setSound(data.optInt("voiceStatus"));
        return qualityInfo;
    }

    /**
     * Returns null unless the chosen ranking is above 0. For example, with needQueueInfo false and
     * preCount 3 the ranking is 3 and info is returned; a missing field gives -1 and null.
     */
    public static QueueRankInfoInner parseQueueInfo(JSONObject data, boolean needQueueInfo) {
        QueueRankInfoInner info = new QueueRankInfoInner();
        int queueRanking = needQueueInfo ? data.optInt("queueRanking", -1) : data.optInt("preCount", -1);
        info.queueRanking = queueRanking;
        info.playQueueCount = data.optInt("playQueueCount", -1);
        info.queueWaitTime = data.optInt("queueWaitTime");
        info.supportPlayQueue = data.optBoolean("supportPlayQueue");
        return queueRanking > 0 ? info : null;
    }

    /**
     * Sends the filters both as a query string and as a map to HttpPoster.doGet. It returns an
     * empty list, never null, when the call fails or data is missing.
     */
    public static List<DeviceStateInfo> queryDeviceList(Context context, String padCodes, int supportMirror, int page, int pageNum) {
        List<DeviceStateInfo> list = new ArrayList<>();
        try {
            StringBuilder params = new StringBuilder();
            Map<String, Object> deliverParams = new HashMap<>();
            params.append("pageNo=" + page);
            params.append("&pageSize=" + pageNum);
            deliverParams.put("pageNo", page);
            deliverParams.put("pageSize", pageNum);

            if (!TextUtils.isEmpty(padCodes)) {
                params.append("&padCodes=" + padCodes);
                deliverParams.put("padCodes", padCodes);
            }

            params.append("&isSupportMirror=" + supportMirror);
            deliverParams.put("isSupportMirror", supportMirror);

            String response = HttpPoster.doGet(context, ServerUrl.GAME_HOST + "/device/list/page", params.toString(), deliverParams);
            SdkLogger.debug(TAG, "queryDeviceList = " + response);

            JSONObject responseObject = new JSONObject(response);
            JSONArray data = responseObject.optJSONArray("data");
            // Each array entry is mapped by parseDeviceStateInfo; a non-object entry yields null
            // from optJSONObject and throws, so the loop stops and the entries parsed so far are
            // returned.
            if (data != null && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    list.add(parseDeviceStateInfo(data.optJSONObject(i)));
                }
            }

        } catch (Exception e) {
            SdkLogger.error(TAG, "queryDeviceList : ", e);
        }
        return list;
    }

    /**
     * @param needQueueInfo 是否需要排队信息,入参为true时,返回排队中的信息,入参为false时,返回预排队的信息
     */
    private static DeviceInfo parseDeviceInfo(int responseCode, JSONObject data, boolean needQueueInfo) {
        DeviceInfo deviceInfo = new DeviceInfo();
        if (data == null) {
            deviceInfo.setStatus(1);
            return deviceInfo;
        }

        JSONObject connectInfo = data.optJSONObject("connectInfo");
        switch (responseCode) {
            case RESPONSE_CODE_SUCCESS:
                if (connectInfo != null) {
                    deviceInfo.setStatus(0);
                } else {
                    deviceInfo.setStatus(1);
                }
                break;
            case RESPONSE_CODE_TIME_OUT:
                deviceInfo.setStatus(2);
                break;
            default:
                deviceInfo.setStatus(1);
        }
        if (connectInfo != null) {
            deviceInfo.setDeviceId(connectInfo.optString("padCode"));
            deviceInfo.setGroupId(connectInfo.optInt("groupId"));
            deviceInfo.setToken(connectInfo.optString("deviceToken"));
        }

        JSONObject queueInfo = data.optJSONObject("queueInfo");
        if (queueInfo != null) {
            // May store null when the ranking is not positive.
            QueueRankInfoInner queueRankInfoInner = parseQueueInfo(queueInfo, needQueueInfo);
            deviceInfo.setQueueInfo(queueRankInfoInner);
        }
        JSONObject appSetting = data.optJSONObject("appSetting");
        if (appSetting != null) {
            try {
                int defaultIndex = appSetting.optInt("settingLevel", 1);
                JSONArray qualityArray = appSetting.optJSONArray("appSettingList");
                // Arrays with fewer than three entries are ignored, which leaves the quality list
                // and default index unset rather than using the defaults.
                if (qualityArray != null && qualityArray.length() >= 3) {
                    List<GameQualityInfo> qualityInfos = new ArrayList<>();
                    for (int i = 0; i < qualityArray.length(); i++) {
                        GameQualityInfo qualityInfo = parseGameQualityInfo(qualityArray.getJSONObject(i));

                        qualityInfos.add(qualityInfo);
                    }
                    // Relies on GameQualityInfo's natural ordering. A three-entry list then gets
                    // its last element appended a second time, so at least four presets are
                    // stored.
                    Collections.sort(qualityInfos);
                    if (qualityInfos.size() < 4) {
                        qualityInfos.add(qualityInfos.get(qualityInfos.size() - 1));
                    }

                    // The same list instance is stored as both the working and the server presets.
                    deviceInfo.setGameQualityInfos(qualityInfos);
                    deviceInfo.setServerGameQualityInfos(qualityInfos);
                    deviceInfo.setDefaultGameQualityIndex(defaultIndex);
                }
            } catch (Exception e) {
                SdkLogger.error(TAG, "parseDeviceInfo() error!", e);
            }
        }else{
            //当挡位取不到的时候，就给一个默认值
            deviceInfo.setDefaultGameQualityIndex(3);
            deviceInfo.setGameQualityInfos(getDefaultList());
        }

        return deviceInfo;
    }

    /**
     * Parses a response fetched elsewhere. It always reads the queue ranking from preCount, and
     * returns null if parsing throws.
     */
    public static DeviceInfo acquireDevice(String response) {
        DeviceInfo deviceInfo = null;
        try {
            QueueResponseParser.Result result = QueueResponseParser.parse(response);
            deviceInfo = parseDeviceInfo(result.code, result.data, false);
        } catch (Exception e) {
            SdkLogger.error(TAG, "acquireDevice : ", e);
        }
        return deviceInfo;
    }

    public static DeviceInfo acquireDevice(Context context, String appId, HashMap<String, String> otherParams) {
        DeviceInfo deviceInfo = null;
        try {
            JSONObject params = new JSONObject();
            params.put("userId", UserIdProvider.getUserId(context));
            // Device type is fixed at 1 and the appId value is sent as padCode; no joinQueue flag
            // or uuid is sent.
            params.put("padType", 1);
            params.put("padCode", appId);
            if (otherParams != null) {
                if (otherParams.containsKey("scriptUrl")) {
                    params.put("scriptUrl", otherParams.get("scriptUrl"));
                }
                if (otherParams.containsKey("params")) {
                    params.put("params", otherParams.get("params"));
                }
            }

            SdkLogger.debug(TAG, "acquireDevice post = " + params.toString());
            String response = HttpPoster.doPost(context, ServerUrl.DEVICE_CONNECT_URL, params.toString(),
                                            "application/json;charset=utf-8");
            SdkLogger.debug(TAG, "acquireDevice response = " + response);

            QueueResponseParser.Result result = QueueResponseParser.parse(response);
            deviceInfo = parseDeviceInfo(result.code, result.data, false);
        } catch (Exception e) {
            SdkLogger.error(TAG, "acquireDevice : ", e);
        }
        return deviceInfo;
    }


}
