/*
 * A Serializable public-field copy of a game. GameInfoInner.createSimpleObject fills all ten
 * fields.
 */
package com.yd.elvetia.gameboxlib;

import java.io.Serializable;

/**
 * 游戏简要信息
 */
public class GameInfo implements Serializable {
    public int gid;
    public String pkgName;
    public String userID;
    public String uuid;
    public String downloadUrl;
    public String iconUrl;
    public int totalTime;
    public int usedTime;
    public int playCount;
    public int size;
}
