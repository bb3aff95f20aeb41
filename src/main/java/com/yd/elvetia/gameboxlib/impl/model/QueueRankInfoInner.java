/*
 * Carries a trial's queue position and expected wait, plus the count of queued plays, whether
 * queuing is supported and which game it is for.
 */
package com.yd.elvetia.gameboxlib.impl.model;

import java.io.Serializable;

/**
 * 排队信息(SDK内部使用)
 */
public class QueueRankInfoInner implements Serializable {
    public long queueRanking;
    public long queueWaitTime;
    public int playQueueCount;
    public boolean supportPlayQueue;
    public GameInfoInner gameInfo;

    public QueueRankInfoInner() {
    }

    public QueueRankInfoInner(long queueRanking, long queueWaitTime) {
        this.queueRanking = queueRanking;
        this.queueWaitTime = queueWaitTime;
    }

    @Override
    public String toString() {
        // supportPlayQueue and gameInfo are left out of this text.
        return "QueueRankInfoInner{queueRanking=" + queueRanking + ", queueWaitTime=" + queueWaitTime
                + ", playQueueCount=" + playQueueCount + "}";
    }
}
