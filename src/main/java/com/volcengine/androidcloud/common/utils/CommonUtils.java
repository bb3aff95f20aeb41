/*
 * Static helpers: one reads a string field from JSON text, the others wrap Objects.requireNonNull
 * and return the checked object.
 */
package com.volcengine.androidcloud.common.utils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommonUtils {

    /**
     * A malformed text and a missing key both end in a null return.
     */
    public static String getStringFromJson(String key, String str) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(str);
            return jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T requireNonNull(T obj) {
        return Objects.requireNonNull(obj);
    }

    public static <T> T requireNonNull(T obj, String message) {
        return Objects.requireNonNull(obj, message);
    }
}
