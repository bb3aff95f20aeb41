/*
 * Fetches game catalogue entries from the game-list endpoint with paging and optional filters,
 * mapping each JSON item to a GameInfoInner. queryGameInfo narrows this to one item by id, and the
 * short queryGameInfos overload drops all filters. Request failures give null, while an empty or
 * missing data array gives an empty list.
 */
package com.yd.elvetia.gameboxlib.impl.net;

import android.content.Context;
import android.text.TextUtils;

import com.yd.elvetia.gameboxlib.impl.model.GameInfoInner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvetia.gamebox.HttpPoster;
import elvetia.gamebox.SdkLogger;

public class GameRequest {
    private static final String TAG = "GameRequest";


    /**
     * The packageName value fills both the package name and the demo package name. If a carousel
     * entry throws a JSONException, it is swallowed: the fields set so far are kept and no
     * snapshot list is set.
     */
    @SuppressWarnings({"ConstantConditions"})
    private static GameInfoInner parseGameInfo(JSONObject data) {
        GameInfoInner game = new GameInfoInner();
        try {
            game.setGid(data.optInt("id"));
            game.setPkgName(data.optString("packageName"));
            game.setName(data.optString("name"));
            game.setSize(data.optInt("size"));
            game.setIconUrl(data.optString("logoUrl"));
            game.setBannerUrl(data.optString("bannerUrl"));
            game.setDescription(data.optString("desc"));
            game.setDownloadUrl(data.optString("downloadUrl"));
            game.setPlayCount(data.optInt("launchCount"));
            game.setTotalTime(data.optInt("totalTime"));
            game.setUsedTime(data.optInt("usedTime"));
            game.setDemoPkgName(data.optString("packageName"));

            JSONArray appCarousel = data.optJSONArray("appCarousel");
            if (appCarousel != null && appCarousel.length() > 0) {
                List<String> carousel = new ArrayList<>();
                for (int i = 0; i < appCarousel.length(); i++) {
                    carousel.add(appCarousel.getString(i));
                }
                game.setSnapshotUrl(carousel);
            }
        } catch (JSONException ignored) {
        }
        return game;
    }

    /**
     * 根据id查询
     */
    public static GameInfoInner queryGameInfo(Context context, int gid) {
        // Asks for page 1 with size 1, filtered by id, and returns its only item, or null if the
        // list is empty or the request failed.
        List<GameInfoInner> gameInfoInners = queryGameInfos(context, 1, 1, String.valueOf(gid), null, null);
        if (gameInfoInners != null && !gameInfoInners.isEmpty()) {
            return gameInfoInners.get(0);
        }
        return null;
    }


    public static List<GameInfoInner> queryGameInfos(Context context, int page, int pageNum) {
        return queryGameInfos(context, page, pageNum, null, null, null);
    }

    /**
     * Empty or null filters are left out of both the query string and the parameter map; values
     * are appended as given.
     */
    public static List<GameInfoInner> queryGameInfos(Context context, int page, int pageNum, String appID, String pkgNames,
                                                     String appName) {
        List<GameInfoInner> list = new ArrayList<>();
        try {
            StringBuilder params = new StringBuilder();
            Map<String, Object> deliverParams = new HashMap<>();
            params.append("pageNo=" + page);
            params.append("&pageSize=" + pageNum);
            deliverParams.put("pageNo", page);
            deliverParams.put("pageSize", pageNum);

            if (!TextUtils.isEmpty(appID)) {
                params.append("&id=" + appID);
                deliverParams.put("id", appID);
            }

            if (!TextUtils.isEmpty(pkgNames)) {
                params.append("&packageName=" + pkgNames);
                deliverParams.put("packageName", pkgNames);
            }

            if (!TextUtils.isEmpty(appName)) {
                params.append("&name=" + appName);
                deliverParams.put("name", appName);
            }
            String response = HttpPoster.doGet(context, ServerUrl.GAME_LIST_URL, params.toString(), deliverParams);
            SdkLogger.debug(TAG, "queryGameInfo = " + response);

            JSONObject responseObject = new JSONObject(response);
            JSONArray data = responseObject.optJSONArray("data");
            if (data != null && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    list.add(parseGameInfo(data.optJSONObject(i)));
                }
            }

        } catch (Exception e) {
            SdkLogger.error(TAG, "queryGameInfos = ", e);
            // Null here, not an empty list, tells callers the request or parse failed.
            list = null;
        }
        return list;
    }


}
