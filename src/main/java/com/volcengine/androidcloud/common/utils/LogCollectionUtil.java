/*
 * Builds key/value maps for log reporting from Pairs. The Category, Extra and Metric factories all
 * produce the same kind of Pair. The Metric overloads only restrict the value to int, long or
 * boolean, which is then boxed.
 */
package com.volcengine.androidcloud.common.utils;

import android.util.Pair;

import androidx.collection.ArrayMap;

import java.util.Map;

public class LogCollectionUtil {
    public static Pair<String, Object> Category(String field, Object value) {
        return new Pair<>(field, value);
    }

    public static Pair<String, Object> Extra(String field, Object value) {
        return new Pair<>(field, value);
    }

    public static Pair<String, Object> Metric(String field, int value) {
        return new Pair<>(field, value);
    }

    public static Pair<String, Object> Metric(String field, long value) {
        return new Pair<>(field, value);
    }

    public static Pair<String, Object> Metric(String field, boolean value) {
        return new Pair<>(field, value);
    }

    @SafeVarargs
    public static Map<String, Object> createMap(Pair<String, Object>... kv) {
        ArrayMap<String, Object> map = new ArrayMap<>();

        for (Pair<String, Object> value : kv) {
            map.put(value.first, value.second);
        }
        return map;
    }

}
