/*
 * A mutable bean holding the full record for one game, with plain getters and setters.
 * createSimpleObject copies ten of its fields into a new public GameInfo. name, bannerUrl,
 * description, demoPkgName and snapshotUrl are not copied. getRemainingTime turns totalTime and
 * usedTime into the playtime left, treating a total of zero or less as no limit.
 */
package com.yd.elvetia.gameboxlib.impl.model;

import com.yd.elvetia.gameboxlib.GameInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 游戏完整信息(SDK内部使用, 对外只给出GameInfo)
 */
public class GameInfoInner implements Serializable {
    private int gid;
    private String pkgName;
    /**
     * name, bannerUrl, description and snapshotUrl have setters only, and createSimpleObject does
     * not copy them.
     */
    private String name;
    private int size;
    private String iconUrl;
    private String bannerUrl;
    private String description;
    private String downloadUrl;
    private int playCount;
    private int totalTime;
    private int usedTime;
    private String demoPkgName;
    private String userID;
    private String uuid;
    /**
     * The setter stores the caller's list reference as is.
     */
    private List<String> snapshotUrl;

    /**
     * 剩余可玩时长(秒); 总时长未下发(<=0)时不限时
     */
    public long getRemainingTime() {
        // For example, totalTime 3600 and usedTime 1000 give 2600. usedTime above totalTime gives
        // a negative number. totalTime 0 gives Integer.MAX_VALUE, widened to long.
        return totalTime > 0 ? totalTime - usedTime : Integer.MAX_VALUE;
    }

    public GameInfo createSimpleObject() {
        // Each call builds a new GameInfo, so later setters here do not change a copy already
        // handed out.
        GameInfo info = new GameInfo();
        info.gid = gid;
        info.pkgName = pkgName;
        info.userID = userID;
        info.uuid = uuid;
        info.downloadUrl = downloadUrl;
        info.iconUrl = iconUrl;
        info.totalTime = totalTime;
        info.usedTime = usedTime;
        info.playCount = playCount;
        info.size = size;
        return info;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(int usedTime) {
        this.usedTime = usedTime;
    }

    public String getDemoPkgName() {
        return demoPkgName;
    }

    public void setDemoPkgName(String demoPkgName) {
        this.demoPkgName = demoPkgName;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setSnapshotUrl(List<String> snapshotUrl) {
        this.snapshotUrl = snapshotUrl;
    }
}
