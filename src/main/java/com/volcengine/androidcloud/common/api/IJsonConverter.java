package com.volcengine.androidcloud.common.api;

import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * JSON serializer the host hands to the SDK at init.
 */
public interface IJsonConverter {
    <T> T fromJson(String json, Class<T> classOfT);

    <T> T fromJson(InputStream json, Class<T> classOfT);

    <T> String toJson(T t);

    <T> T fromJson(String json, Type typeOfT);
}
