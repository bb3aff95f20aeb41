/*
 * Describes one game, built either from a server JSON object by parse or from a Parcel when passed
 * between components. parse reads each field from the JSON key of the same name. gameLoadingCover
 * and gameVideoScale are not read from JSON, so they come only from the caller or from a Parcel,
 * which copies every field.
 */
package kp.cloud.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The game a play screen runs, as the caller passes it (extra.game) and as the game info and exit
 * list requests answer it. The constructor and writeToParcel must read and write the fields in the
 * same order.
 */
public class GameInfo implements Parcelable {
    /** showAd's default: the server decides. */
    public static final int GAME_AD_SHOW_AUTO = 0;

    /**
     * writeToParcel sends the ordinal, so the reading side needs the same constant order;
     * appending new constants keeps the earlier ordinals.
     */
    public enum SdkType {DEFAULT, KP, BD}

    public int gid;
    public String pkgName;
    public String name;
    public String iconUrl;
    public String coverUrl;
    /** May be URL-encoded and hold a {CHANNEL} placeholder. */
    public String downloadUrl;
    public String downloadType;
    public String kpGameId;
    public String enterRemind;
    public String exitRemind;
    public String mockSleepTime;
    public String kpUnionGame;
    public String recoverCloudData;
    public int playCount;
    /** Trial time of the game and the time this user has played it, in seconds. */
    public long totalTime;
    public long usedTime;
    /** 1 when the full APK may be downloaded. */
    public int enableDownload;
    public SdkType useSDK = SdkType.DEFAULT;
    public int showAd = GAME_AD_SHOW_AUTO;
    /**
     * Extra string settings; null when the JSON had no ext object.
     */
    public HashMap<String, String> ext;
    /** A drawable or mipmap id shown while loading; 0 for none. */
    public int gameLoadingCover;
    /** 1 fits the video to its own aspect ratio instead of filling the screen. */
    public int gameVideoScale;
    /** Size of the full APK in MB, for the storage check. */
    public long downloadApkSize;

    /**
     * Parcel and Intent use this to rebuild instances; newArray supplies typed arrays.
     */
    public static final Creator<GameInfo> CREATOR = new Creator<GameInfo>() {
        @Override
        public GameInfo createFromParcel(Parcel parcel) {
            return new GameInfo(parcel);
        }

        @Override
        public GameInfo[] newArray(int size) {
            return new GameInfo[size];
        }
    };

    public GameInfo() {
    }

    /**
     * Each read must match the type and position of its write; reading a long where an int was
     * written shifts every later field.
     */
    protected GameInfo(Parcel in) {
        gid = in.readInt();
        pkgName = in.readString();
        name = in.readString();
        iconUrl = in.readString();
        coverUrl = in.readString();
        downloadUrl = in.readString();
        downloadType = in.readString();
        kpGameId = in.readString();
        enterRemind = in.readString();
        exitRemind = in.readString();
        mockSleepTime = in.readString();
        kpUnionGame = in.readString();
        recoverCloudData = in.readString();
        playCount = in.readInt();
        totalTime = in.readLong();
        usedTime = in.readLong();
        enableDownload = in.readInt();
        // values()[ordinal] throws ArrayIndexOutOfBoundsException when the ordinal falls outside
        // the enum.
        useSDK = SdkType.values()[in.readInt()];
        showAd = in.readInt();
        // The String class loader is enough because ext holds only strings, and a null map written
        // by writeMap reads back as null.
        ext = in.readHashMap(String.class.getClassLoader());
        gameLoadingCover = in.readInt();
        gameVideoScale = in.readInt();
        downloadApkSize = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(gid);
        out.writeString(pkgName);
        out.writeString(name);
        out.writeString(iconUrl);
        out.writeString(coverUrl);
        out.writeString(downloadUrl);
        out.writeString(downloadType);
        out.writeString(kpGameId);
        out.writeString(enterRemind);
        out.writeString(exitRemind);
        out.writeString(mockSleepTime);
        out.writeString(kpUnionGame);
        out.writeString(recoverCloudData);
        out.writeInt(playCount);
        out.writeLong(totalTime);
        out.writeLong(usedTime);
        out.writeInt(enableDownload);
        out.writeInt(useSDK.ordinal());
        out.writeInt(showAd);
        out.writeMap(ext);
        out.writeInt(gameLoadingCover);
        out.writeInt(gameVideoScale);
        out.writeLong(downloadApkSize);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are parcelled.
        return 0;
    }

    /**
     * Reads one game of a server answer. Missing fields keep their defaults; an unknown useSDK is
     * DEFAULT.
     */
    public static GameInfo parse(JSONObject json) {
        GameInfo info = new GameInfo();
        // Missing numbers read as 0 and missing strings as null, because every optString here
        // passes null as the fallback.
        info.gid = json.optInt("gid");
        info.pkgName = json.optString("pkgName", null);
        info.name = json.optString("name", null);
        info.iconUrl = json.optString("iconUrl", null);
        info.coverUrl = json.optString("coverUrl", null);
        info.downloadUrl = json.optString("downloadUrl", null);
        info.downloadType = json.optString("downloadType", null);
        info.kpGameId = json.optString("kpGameId", null);
        info.enterRemind = json.optString("enterRemind", null);
        info.exitRemind = json.optString("exitRemind", null);
        info.mockSleepTime = json.optString("mockSleepTime", null);
        info.kpUnionGame = json.optString("kpUnionGame", null);
        info.recoverCloudData = json.optString("recoverCloudData", null);
        info.playCount = json.optInt("playCount");
        info.totalTime = json.optLong("totalTime");
        info.usedTime = json.optLong("usedTime");
        info.enableDownload = json.optInt("enableDownload");
        try {
            // valueOf is case-sensitive: "KP" gives KP, while "kp" throws and falls back to
            // DEFAULT.
            info.useSDK = SdkType.valueOf(json.optString("useSDK", "DEFAULT"));
        } catch (IllegalArgumentException e) {
            info.useSDK = SdkType.DEFAULT;
        }
        info.showAd = json.optInt("showAd", GAME_AD_SHOW_AUTO);
        info.downloadApkSize = json.optLong("downloadApkSize");
        JSONObject ext = json.optJSONObject("ext");
        if (ext != null) {
            info.ext = new HashMap<>();
            for (Iterator<String> keys = ext.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every ext value is stored as a string, so a number 3 becomes "3" and a nested
                // object becomes its JSON text.
                info.ext.put(key, ext.optString(key));
            }
        }
        return info;
    }
}
