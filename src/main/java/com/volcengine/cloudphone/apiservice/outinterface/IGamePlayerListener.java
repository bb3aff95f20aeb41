/*
 * Game session callbacks: success carries round, clarity, extras and game id; errors and network
 * changes follow.
 */
package com.volcengine.cloudphone.apiservice.outinterface;

import java.util.Map;

public interface IGamePlayerListener {
    void onPlaySuccess(String roundId, int clarityId, Map<String, String> extra, String gameId);

    void onError(int code, String message);

    void onNetworkChanged(int type);
}
