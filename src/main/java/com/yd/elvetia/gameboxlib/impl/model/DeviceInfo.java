/*
 * Holds one cloud device session: id, token, status, usage times, queue position and a table of
 * stream quality settings indexed by level 0 to 2. Instances are filled by one of three parsers:
 * parseDeviceToken reads a response with a nested data object, while parseCloudJson and parseJson
 * read a flat object. buildJson writes the flat form, whose top-level keys are exactly the ones
 * parseJson reads back. Each parser sets only the fields its keys cover, leaves the rest as they
 * were, and catches and prints parse errors, so bad input yields a partly filled object instead of
 * an exception. Single quality settings go through DeviceRequest.parseGameQualityInfoToken on the
 * way in and getGame2Json on the way out.
 */
package com.yd.elvetia.gameboxlib.impl.model;

import com.yd.elvetia.gameboxlib.impl.net.DeviceRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo implements Serializable {
    /**
     * Quality levels double as list indexes: low 0, medium 1, high 2, and -1 for unknown.
     * GAME_QUALITY_SIZE is 3, both the number of slots parseJson builds and the shortest
     * appSettingList it accepts.
     */
    public static final int GAME_QUALITY_INDEX_UNKNOWN = -1;
    public static final int GAME_QUALITY_INDEX_LOW = 0;
    public static final int GAME_QUALITY_INDEX_MEDIUM = 1;//默认值
    public static final int GAME_QUALITY_DEFAULT_INDEX = GAME_QUALITY_INDEX_MEDIUM;
    public static final int GAME_QUALITY_INDEX_HIGH = 2;
    public static final int GAME_QUALITY_SIZE = GAME_QUALITY_INDEX_HIGH + 1;//只存三种清晰度

    private int id;
    private int status;
    private String deviceId;
    private String pkgName;//游戏包名
    private String token;
    private int type;
    /**
     * Starts at -1, so getDefaultGameQuality falls back to the compat setting. parseJson and
     * parseCloudJson overwrite it through optInt, which gives 0 when the key is missing.
     */
    private int defaultGameQualityIndex = -1;//默认的点播清晰度
    private List<GameQualityInfo> gameQualityInfos = new ArrayList<>();
    private List<GameQualityInfo> serverQualityInfos = new ArrayList<>();//服务器下发的游戏清晰度
    private GameQualityInfo compatGameQualityInfo;//兼容旧的参数
    private int usedTime;
    private int totalTime;
    private String sessionId;
    private int groupId;
    private QueueRankInfoInner queueInfo;//排队信息


    public DeviceInfo(String pkgName, String deviceInfo, List<GameQualityInfo> gameQualityInfos) {
        this.gameQualityInfos = gameQualityInfos;
        // Both fields now point at the same list, so changes to its contents show through both
        // getters until setGameQualityInfos or setServerGameQualityInfos replaces one of them.
        serverQualityInfos = gameQualityInfos;
        this.pkgName = pkgName;
        parseDeviceToken(deviceInfo);
    }

    /**
     * 重置token中的sessionId和userId
     */
    public void resetToken() {
        try {
            // Rewrites the token JSON with the current sessionId field and a random userId, so
            // setSessionId must run first for a new session id to land. userId is Math.ceil of a
            // value in [0, 100000), written as a double: 0.423161 × 100000 = 42316.1, which
            // becomes 42317.0. If the token is not a JSON object, the exception is caught and the
            // token is left as it was.
            JSONObject jsonObject = new JSONObject(token);
            jsonObject.put("sessionId", sessionId);
            jsonObject.put("userId", Math.ceil(Math.random() * 100000));
            token = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String buildJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("defaultGameQualityIndex", defaultGameQualityIndex);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("status", status);
            jsonObject.put("usedTime", usedTime);
            jsonObject.put("totalTime", totalTime);
            jsonObject.put("token", token);
            jsonObject.put("type", type);
            // The compat setting and the queue info are written only when present, so parseJson
            // leaves its own copies untouched for a missing key.
            if (compatGameQualityInfo != null) {
                jsonObject.put("defaultAppSetting", getGame2Json(compatGameQualityInfo));
            }
            if (queueInfo != null) {
                JSONObject queueInfoObj = new JSONObject();
                queueInfoObj.put("playQueueCount", queueInfo.playQueueCount);
                queueInfoObj.put("queueRanking", queueInfo.queueRanking);
                queueInfoObj.put("supportPlayQueue", queueInfo.supportPlayQueue);
                queueInfoObj.put("queueWaitTime", queueInfo.queueWaitTime);
                jsonObject.put("queueInfo", queueInfoObj);
            }
            // Null entries, which parseJson can leave in empty slots, become empty objects through
            // getGame2Json, so each entry keeps its index position in the array.
            if (gameQualityInfos != null) {
                JSONArray gameQualityJsonArray = new JSONArray();
                for (int i = 0; i < gameQualityInfos.size(); i++) {
                    gameQualityJsonArray.put(getGame2Json(gameQualityInfos.get(i)));
                }
                jsonObject.put("appSettingList", gameQualityJsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public GameQualityInfo getCompatGameQualityInfo() {
        return compatGameQualityInfo;
    }

    public void setCompatGameQualityInfo(GameQualityInfo compatGameQualityInfo) {
        this.compatGameQualityInfo = compatGameQualityInfo;
    }

    /**
     * 返回默认的清晰度
     */
    public GameQualityInfo getDefaultGameQuality() {
        // An index in range returns that list entry, which may itself be null from an empty
        // parseJson slot. Any other index, e.g. -1, or 3 with a three-entry list, returns the
        // compat setting, which may also be null.
        if (defaultGameQualityIndex >= 0 && defaultGameQualityIndex < gameQualityInfos.size()) {
            return gameQualityInfos.get(defaultGameQualityIndex);
        }
        return compatGameQualityInfo;
    }

    public int getDefaultGameQualityIndex() {
        return defaultGameQualityIndex;
    }

    public void setDefaultGameQualityIndex(int defaultGameQualityIndex) {
        this.defaultGameQualityIndex = defaultGameQualityIndex;
    }

    public void setGameQualityInfos(List<GameQualityInfo> gameQualityInfos) {
        this.gameQualityInfos = gameQualityInfos;
    }

    public enum DeviceType {
        /**
         * These codes are the values stored in the type field; DeviceManager copies getType() into
         * setType after a successful acquire.
         */
        PHONE(1), GAME(0);

        DeviceType(int type) {
            this.type = type;
        }

        int type;

        public int getType() {
            return type;
        }
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "defaultGameQualityIndex=" + defaultGameQualityIndex +
                ", gameQualityInfos=" + gameQualityInfos +
                ", compatGameQualityInfo=" + compatGameQualityInfo +
                ", id=" + id +
                ", status=" + status +
                ", deviceId='" + deviceId + '\'' +
                ", token='" + token + '\'' +
                ", type=" + type +
                ", usedTime=" + usedTime +
                ", totalTime=" + totalTime +
                ", groupId=" + groupId +
                ", queueInfo=" + queueInfo +
                '}';
    }

    public DeviceInfo() {

    }

    /**
     * Reads the same flat keys as parseJson, minus type, queue info and the quality list, which it
     * leaves untouched.
     */
    public void parseCloudJson(String jsonResponStr, boolean needResetToken) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponStr);
            deviceId = jsonObject.optString("deviceId");
            status = jsonObject.optInt("status");
            usedTime = jsonObject.optInt("usedTime");
            totalTime = jsonObject.optInt("totalTime");
            token = jsonObject.optString("token");
            // The reset runs after the token is read, so it rewrites the freshly parsed token, not
            // an older one.
            if (needResetToken) {
                //重置下token
                resetToken();
            }
            // With the key absent this becomes 0, which makes getDefaultGameQuality pick the first
            // list entry whenever the list is not empty.
            defaultGameQualityIndex = jsonObject.optInt("defaultGameQualityIndex");
            JSONObject gameSettingObj = jsonObject.optJSONObject("defaultAppSetting");
            if (gameSettingObj != null) {
                compatGameQualityInfo = DeviceRequest.parseGameQualityInfoToken(gameSettingObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseDeviceToken(String deviceInfoJsonStr) {

        try {
            // Status is read at the top level and the rest under data. If data is missing,
            // optJSONObject returns null and the next call throws; the catch absorbs this after
            // status is already set, so token, deviceId and groupId keep their old values.
            JSONObject jsonObject = new JSONObject(deviceInfoJsonStr);
            status = jsonObject.optInt("status");
            JSONObject dataJson = jsonObject.optJSONObject("data");
            token = dataJson.optString("deviceToken");
            deviceId = dataJson.optString("padCode");
            groupId = dataJson.optInt("groupId");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void parseJson(String jsonResponStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponStr);
            deviceId = jsonObject.optString("deviceId");
            status = jsonObject.optInt("status");
            usedTime = jsonObject.optInt("usedTime");
            totalTime = jsonObject.optInt("totalTime");
            token = jsonObject.optString("token");
            type = jsonObject.optInt("type");
            defaultGameQualityIndex = jsonObject.optInt("defaultGameQualityIndex");
            JSONObject gameSettingObj = jsonObject.optJSONObject("defaultAppSetting");
            if (gameSettingObj != null) {
                compatGameQualityInfo = DeviceRequest.parseGameQualityInfoToken(gameSettingObj);
            }
            // Queue info is replaced only when the key is present; otherwise any earlier queue
            // info stays. supportPlayQueue defaults to true when absent, while the other queue
            // fields default to 0.
            JSONObject queueInfoObj = jsonObject.optJSONObject("queueInfo");
            if (queueInfoObj != null) {
                QueueRankInfoInner queueRankInfo = new QueueRankInfoInner();
                queueRankInfo.queueWaitTime = queueInfoObj.optInt("queueWaitTime");
                queueRankInfo.playQueueCount = queueInfoObj.optInt("playQueueCount");
                queueRankInfo.queueRanking = queueInfoObj.optInt("queueRanking");
                queueRankInfo.supportPlayQueue = queueInfoObj.optBoolean("supportPlayQueue", true);
                queueRankInfo.queueWaitTime = queueInfoObj.optInt("queueWaitTime");
                queueInfo = queueRankInfo;
            }
            JSONArray gameQualityJsonArr = jsonObject.optJSONArray("appSettingList");
            // Lists shorter than three leave the current quality list in place. For entry levels
            // 0, 2, 2 and 5 the result is [first, null, third]: a later entry with the same level
            // overwrites an earlier one, and level 5 is dropped. An exception inside the loop
            // skips the replacement entirely.
            if (gameQualityJsonArr != null && gameQualityJsonArr.length() >= GAME_QUALITY_SIZE) {
                GameQualityInfo[] gameQualityInfos = new GameQualityInfo[GAME_QUALITY_SIZE];
                // Slots are filled by level; a level outside 0 to 2 is dropped and a level that no
                // entry has leaves its slot null, so the list can hold nulls.
                for (int i = 0; i < gameQualityJsonArr.length(); i++) {
                    GameQualityInfo qualityInfo = DeviceRequest.parseGameQualityInfoToken(gameQualityJsonArr.getJSONObject(i));
                    int level = qualityInfo.getResolutionLevel();
                    if (level >= GAME_QUALITY_INDEX_LOW && level < GAME_QUALITY_SIZE) {
                        gameQualityInfos[level] = qualityInfo;
                    }
                }
                // Copying into an ArrayList gives a resizable list, unlike the fixed-size view
                // Arrays.asList returns. serverQualityInfos is not changed here.
                setGameQualityInfos(new ArrayList<>(Arrays.asList(gameQualityInfos)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(int usedTime) {
        this.usedTime = usedTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public boolean isExpired() {
        // Both times default to 0 when their keys are absent, so an object parsed without them
        // counts as expired, since 0 >= 0.
        return usedTime >= totalTime;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public QueueRankInfoInner getQueueInfo() {
        return queueInfo;
    }

    public void setQueueInfo(QueueRankInfoInner queueInfo) {
        this.queueInfo = queueInfo;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public List<GameQualityInfo> getGameQualityInfos() {
        return gameQualityInfos;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * 服务器下发的游戏清晰度参数
     */
    public List<GameQualityInfo> getServerGameQualityInfos() {
        return serverQualityInfos;
    }

    public void setServerGameQualityInfos(List<GameQualityInfo> serverQualityInfos) {
        this.serverQualityInfos = serverQualityInfos;
    }

    /**
     * 游戏清晰度数据
     */
    public JSONObject getGame2Json(GameQualityInfo info) {
        try {
            // A null info yields an empty object. The keys "level" and "resolution" both carry
            // getResolutionLevel().
            JSONObject appSetting = new JSONObject();
            if (info != null) {
                appSetting.put("level", info.getResolutionLevel());
                appSetting.put("gop", info.getGOP());
                appSetting.put("codeRate", info.getBitRate());
                appSetting.put("compactedType", info.getCompressionType());
                appSetting.put("maxDropFrame", info.getMaxDescentFrame());
                appSetting.put("minDropFrame", info.getMinDescentFrame());
                appSetting.put("maxFrameRate", info.getMaxFrameRate());
                appSetting.put("minFrameRate", info.getMinFrameRate());
                appSetting.put("resolution", info.getResolutionLevel());
                appSetting.put("voiceStatus", info.getSound());
            }
            return appSetting;
        } catch (Throwable th) {
            // sneakyThrow never returns; the throw keyword only gives the compiler a statement
            // that ends this path.
            throw sneakyThrow(th);
        }
    }

    // 不经包装地重新抛出受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
