/*
 * Process-wide singleton holding one IJsonConverter. getConverter returns null until setConverter
 * is called, and again after clearConverter.
 */
package com.volcengine.androidcloud.common.manager;

import com.volcengine.androidcloud.common.api.IJsonConverter;

public class JsonConverterHolder {

    private static final JsonConverterHolder INSTANCE = new JsonConverterHolder();

    private IJsonConverter converter;

    private JsonConverterHolder() {
    }

    public static JsonConverterHolder getInstance() {
        return INSTANCE;
    }

    public void setConverter(IJsonConverter iJsonConverter) {
        converter = iJsonConverter;
    }

    public void clearConverter() {
        converter = null;
    }

    public IJsonConverter getConverter() {
        return converter;
    }
}
