/*
 * Holds a game id and a token string, and converts them to and from a two-key JSON object with
 * org.json.
 */
package com.yd.elvetia.gameboxlib.impl.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 设备token: 游戏id加设备信息(DeviceInfo.buildJson), 格式 {"gid":1,"token":"..."}
 */
public class DeviceToken {
    private int gid;
    private String token;

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean validToken() {
        // Both parts are required. For example, gid 0, or a token that is null or empty, makes the
        // token invalid.
        return gid > 0 && !TextUtils.isEmpty(token);
    }

    /**
     * @return 非法输入时为null
     */
    public static DeviceToken parseToken(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            DeviceToken deviceToken = new DeviceToken();
            // optInt gives 0 and optString gives "" when a key is missing, so "{}" parses to a
            // token that validToken rejects. Only text that is not JSON at all returns null.
            deviceToken.gid = obj.optInt("gid");
            deviceToken.token = obj.optString("token");
            return deviceToken;
        } catch (Exception e) {
            return null;
        }
    }

    public static String buildJson(DeviceToken deviceToken) {
        try {
            // A null argument throws inside the try, so it returns null instead of failing.
            return new JSONObject().put("gid", deviceToken.gid).put("token", deviceToken.token).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
