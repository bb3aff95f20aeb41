/*
 * Immutable pair of a user id and a free-form extra info string, both fixed at construction.
 */
package com.volcengine.cloudcore.coreengine.bean;

public class SimpleUserInfo {
    private final String uid;
    private final String extraInfo;

    public SimpleUserInfo(String uid, String extraInfo) {
        this.uid = uid;
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public String getUid() {
        return this.uid;
    }
}
