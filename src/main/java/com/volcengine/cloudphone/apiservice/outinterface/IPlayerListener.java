/*
 * Phone session callbacks: CommonEvent play events, success with round and clarity id, errors,
 * network type changes.
 */
package com.volcengine.cloudphone.apiservice.outinterface;

import com.volcengine.androidcloud.common.model.CommonEvent;

public interface IPlayerListener {
    void onPlayEvent(CommonEvent event);

    void onPlaySuccess(String roundId, int clarityId);

    void onError(int code, String message);

    void onNetworkChanged(int type);
}
