/*
 * Fetches game metadata from the older /apps endpoint with GET queries and maps each JSON entry to
 * a GameInfoInner. The three queries differ only in their filter (one game id, a page range or a
 * package name). Each one carries the URL-encoded user id, reads response.apps and hands the
 * entries to parseGameInfo. Failures are logged and turn into null.
 */
package com.yd.elvetia.gameboxlib.impl.net;

import android.content.Context;

import com.yd.elvetia.gameboxlib.impl.model.GameInfoInner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvetia.gamebox.HttpPoster;
import elvetia.gamebox.SdkLogger;
import elvetia.gamebox.UserIdProvider;

public class OldGameRequest {
    private static final String TAG = "OldGameRequest";

    /**
     * Missing keys become empty strings or 0. A JSONException while reading carousel entries still
     * returns the object, keeping the fields set so far and leaving the snapshot list unset.
     */
    private static GameInfoInner parseGameInfo(JSONObject info) {
        GameInfoInner gameInfo = new GameInfoInner();
        try {
            gameInfo.setGid(info.optInt("id"));
            gameInfo.setPkgName(info.optString("pkgName"));
            gameInfo.setName(info.optString("name"));
            gameInfo.setSize(info.optInt("size"));
            gameInfo.setIconUrl(info.optString("logo"));
            gameInfo.setBannerUrl(info.optString("banner"));
            gameInfo.setDescription(info.optString("intro"));
            gameInfo.setDownloadUrl(info.optString("downloadUrl"));
            gameInfo.setPlayCount(info.optInt("launchCount"));
            gameInfo.setTotalTime(info.optInt("totalTime"));
            gameInfo.setUsedTime(info.optInt("usedTime"));
            gameInfo.setDemoPkgName(info.optString("demoPkgName"));
            JSONArray appImages = info.optJSONArray("appCarousel");
            // Snapshots are set only when appCarousel exists and is non-empty. Otherwise the
            // setter is never called.
            if (appImages != null) {
                if (appImages.length() > 0) {
                    List<String> snapshotUrls = new ArrayList<String>();
                    for (int i = 0; i < appImages.length(); i++) {
                        String link = appImages.getString(i);
                        snapshotUrls.add(link);
                    }
                    gameInfo.setSnapshotUrl(snapshotUrls);
                }
            }
        } catch (JSONException e) {
        }
        return gameInfo;
    }

    /**
     * Returns only the first entry of apps. An empty list, a missing response or apps key, or any
     * request failure gives null.
     */
    public static GameInfoInner queryGameInfo(Context context, int gid) {
        try {
            String response = HttpPoster.get(context, ServerUrl.OLD_GAME_HOST + "/apps",
                    "appid=" + gid + "&cuid=" + URLEncoder.encode(UserIdProvider.getUserId(context)));
            SdkLogger.debug(TAG, "queryGameInfo = " + response);
            JSONObject responseObj = new JSONObject(response);
            JSONArray gamelists = responseObj.optJSONObject("response").getJSONArray("apps");
            if (gamelists != null && gamelists.length() > 0) {
                JSONObject info = gamelists.getJSONObject(0);
                return parseGameInfo(info);
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, "queryGameInfo = ", e);
        }
        return null;
    }

    public static List<GameInfoInner> queryGameInfos(Context context, int page, int pageSize) {
        List<GameInfoInner> data = new ArrayList<GameInfoInner>();
        try {
            // start is the zero-based offset of a one-based page: page 3 with pageSize 20 sends
            // start=40&limit=20.
            String response = HttpPoster.get(context, ServerUrl.OLD_GAME_HOST + "/apps",
                    "start=" + (page - 1) * pageSize + "&limit=" + pageSize + "&cuid=" + URLEncoder.encode(UserIdProvider.getUserId(context)));
            SdkLogger.debug(TAG, "queryGameInfos = " + response);
            JSONObject responseObj = new JSONObject(response);
            JSONArray gamelists = responseObj.optJSONObject("response").getJSONArray("apps");
            if (gamelists != null && gamelists.length() > 0) {
                for (int i = 0; i < gamelists.length(); i++) {
                    JSONObject info = gamelists.optJSONObject(i);
                    data.add(parseGameInfo(info));
                }
            }
            // An empty apps array returns an empty list here. Any exception, including a missing
            // response or apps key, returns null below, so callers can tell no games apart from
            // failure.
            return data;
        } catch (Exception e) {
            SdkLogger.error(TAG, "queryGameInfos = ", e);
        }
        return null;
    }

    /**
     * pkgName is a package name placed into the query as given, so it must already be query-safe.
     * status=0 is always sent.
     */
    public static List<GameInfoInner> queryGameInfo(Context context, String pkgName) {
        // As in the paged query, no matches give an empty list and failure gives null.
        List<GameInfoInner> data = new ArrayList<GameInfoInner>();
        try {
            String response = HttpPoster.get(context, ServerUrl.OLD_GAME_HOST + "/apps",
                    "pkgname=" + pkgName + "&status=0&cuid=" + URLEncoder.encode(UserIdProvider.getUserId(context)));
            SdkLogger.debug(TAG, "queryGameInfo = " + response);
            JSONObject responseObj = new JSONObject(response);
            JSONArray gamelists = responseObj.optJSONObject("response").getJSONArray("apps");
            if (gamelists != null && gamelists.length() > 0) {
                for (int i = 0; i < gamelists.length(); i++) {
                    JSONObject info = gamelists.optJSONObject(i);
                    data.add(parseGameInfo(info));
                }
            }
            return data;
        } catch (Exception e) {
            SdkLogger.error(TAG, "queryGameInfo = ", e);
        }
        return null;
    }
}
