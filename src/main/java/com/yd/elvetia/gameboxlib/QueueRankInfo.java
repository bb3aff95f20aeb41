/*
 * A public-field holder pairing a game with its queue ranking and wait time.
 */
package com.yd.elvetia.gameboxlib;

/**
 * 排队信息
 */
public class QueueRankInfo {
    public GameInfo gameInfo;
    public long queueRanking;
    public long queueWaitTime;
}
