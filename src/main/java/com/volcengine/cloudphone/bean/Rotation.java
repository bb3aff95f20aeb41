/*
 * Two orientations, each carrying a lower-case string returned by getData.
 */
package com.volcengine.cloudphone.bean;

public enum Rotation {
    LANDSCAPE("landscape"), PORTRAIT("portrait");

    private final String data;

    Rotation(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
