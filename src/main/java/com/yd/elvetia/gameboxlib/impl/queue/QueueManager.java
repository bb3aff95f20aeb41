/*
 * Keeps one app-wide queue session. joinQueue sends a join request on a background pool thread,
 * and if the user is placed in line, startMonitorQueue starts a HandlerThread that queries the
 * queue after every interval until a device is granted or exitQueue ends it. Each reply becomes a
 * QueueStatus that goes, with the QueueOperateType that caused it, to weakly held
 * QueueQueryCallback listeners. isNewPass picks QueueRequest or OldQueueRequest and the matching
 * reply format. Join, poll, accelerate and exit all do their work while holding the listener
 * list's monitor, which serialises them over mPlayInfo, mRankInfo, mIsQueuing and the handler;
 * init must run first because every request uses mContext.
 */
package com.yd.elvetia.gameboxlib.impl.queue;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.yd.elvetia.gameboxlib.GameBoxManager;
import com.yd.elvetia.gameboxlib.impl.model.DeviceInfo;
import com.yd.elvetia.gameboxlib.impl.model.GameInfoInner;
import com.yd.elvetia.gameboxlib.impl.model.QueuePlayInfo;
import com.yd.elvetia.gameboxlib.impl.model.QueueRankInfoInner;
import com.yd.elvetia.gameboxlib.impl.net.DeviceRequest;
import com.yd.elvetia.gameboxlib.impl.threadpool.DxOptThreadPool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import elvetia.gamebox.SdkLogger;

public class QueueManager {
    public static final String TAG = "QueueManager";
    /**
     * Turns queueUpdateInterval into a Handler delay; an interval of 5 gives 5 * 1000 = 5000 ms.
     */
    public static final long MILLISECOND = 1000;
    /**
     * Sent with every callback so a listener can tell which step produced a status, for example a
     * poll result from the queries made around an acceleration.
     */
    public enum QueueOperateType {
        /** 加入队列 */
        JOIN_QUEUE,
        /** 查询队列轮询 */
        INTERVAL_UPDATE,
        /** 加速前的查询 */
        ACCELERATE_BEFORE,
        /** 加速 */
        ACCELERATE,
        /** 加速后的查询 */
        ACCELERATE_AFTER,
        /** 退出队列 */
        EXIT,
    }
    /**
     * The query outcomes depend on the ranking in the reply: 0 gives HAS_DEVICE, above 0 gives
     * IS_QUEUING, anything else NO_QUEUE, and a null reply QUERY_FAILED.
     */
    public enum QueueStatus {
        /** 排队中 */
        MSG_QUEUE_IS_QUEUING,
        /** 分配到设备，可以进入游戏 */
        MSG_QUEUE_HAS_DEVICE,
        /** 没有排队 */
        MSG_QUEUE_NO_QUEUE,
        /** 拉起排队信息失败 */
        MSG_QUEUE_QUERY_FAILED,
        /** 退出排队成功 */
        MSG_QUEUE_EXIT_SUCCESS,
        /** 退出排队失败 */
        MSG_QUEUE_EXIT_FAILED,
    }

    /**
     * The what code for poll messages; handleMessage does not check it, and exitQueue removes
     * every message whatever its code.
     */
    private static final int MSG_UPDATE_QUEUE = 6;
    /**
     * True only from the moment startMonitorQueue arms polling until a device is granted or
     * exitQueue runs. It is volatile because the public methods read it outside any lock.
     */
    private volatile boolean mIsQueuing; // 标记是否在排队
    /**
     * Set by joinQueue and not cleared by exitQueue, so the getters keep answering after the
     * session ends.
     */
    private QueuePlayInfo mPlayInfo; // 试玩信息
    /**
     * Updated in place during polls, so an object returned by getRankInfo sees later numbers;
     * exitQueue sets it to null.
     */
    private QueueRankInfoInner mRankInfo; // 排队信息
    private Context mContext;
    /**
     * A new thread and handler are made for each polling session.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * volatile so a thread that skips the lock in getInstance sees a fully built instance.
     */
    private static volatile QueueManager sQueueManager;
    /**
     * Besides holding listeners, this list is the lock for every session change. Weak references
     * let a collected listener drop out at the next notify.
     */
    public final List<WeakReference<QueueQueryCallback>> mQueueQueryCallback = new ArrayList<>();

    /**
     * Plain holder of a queue position and an expected wait.
     */
    public static class QueueInfo{
        /** 排队序号 */
        public long playCount;

        /** 预计等待时间 */
        public long queueWaitTime;

        public QueueInfo(long playCount, long queueWaitTime) {
            this.playCount = playCount;
            this.queueWaitTime = queueWaitTime;
        }

        @Override
        public String toString() {
            return "QueueInfo{" +
                    "playCount=" + playCount +
                    "queueWaitTime=" + queueWaitTime +
                    "}";
        }
    }

    /**
     * Plain holder of a device code and its token.
     */
    public static class BaseDeviceInfo{
        /** 设备code */
        public String deviceId;

        /** 设备token */
        public String token;

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    public interface QueueQueryCallback {
        /**
         * 排队查询结果回调
         */
        public void onQueueQueryResult(QueueStatus queueStatus, QueueOperateType updateType);
    }

    /**
     * Double-checked locking: only the first callers take the class lock, and later calls return
     * the cached instance.
     */
    public static QueueManager getInstance() {
        if (null == sQueueManager) {
            synchronized (QueueManager.class) {
                if (null == sQueueManager) {
                    sQueueManager = new QueueManager();
                }
            }
        }
        return sQueueManager;
    }

    private QueueManager() {
    }

    /**
     * 回调排队信息
     */
    private void notifyQueueQueryCallback(QueueStatus queueStatus, QueueOperateType updateType) {
        // Runs on whichever thread reports, the pool thread or the poll thread, and calls
        // listeners while holding the list lock.
        SdkLogger.debug(TAG, "notifyQueueQueryCallback QueueStatus: "
                + queueStatus + ", QueueOperateType: " + updateType);
        synchronized (mQueueQueryCallback) {
            for (int i = 0; i < mQueueQueryCallback.size(); i++) {
                QueueQueryCallback callback = mQueueQueryCallback.get(i).get();

                if (null != callback) {
                    callback.onQueueQueryResult(queueStatus, updateType);
                } else {
                    // Drops a collected listener; i-- keeps the element that slides into slot i
                    // from being skipped. For [A, dead, B], i=1 removes dead, i becomes 0, and the
                    // loop then visits B at 1.
                    mQueueQueryCallback.remove(mQueueQueryCallback.get(i));
                    i--;
                }
            }
        }
    }

    /**
     * 解析设备信息
     */
    private void parseDeviceInfo(JSONObject response, DeviceInfo deviceInfo) {
        // Missing keys give "" or 0, so a partial reply still fills every field with defaults.
        deviceInfo.setDeviceId(response.optString("padCode"));
        deviceInfo.setUsedTime(response.optInt("usedTime"));
        deviceInfo.setTotalTime(response.optInt("totalTime"));
        deviceInfo.setToken(response.optString("deviceToken"));
    }

    /**
     * 解析查询排队结果
     */
    private boolean parseOldQueueQuery(JSONObject response, QueueOperateType updateType) {
        // Returns true only while the user is still waiting; joinQueue uses that to decide whether
        // to start polling.
        if(response != null){
            SdkLogger.debug(TAG, "parseQueueQuery response: " + response);
            // 排队信息
            int queueRanking = response.optInt("queueRanking", -2);
            // 排队序号为0说明排队结束，回调设备信息
            if (0 == queueRanking) {
                // Fills the existing mPlayInfo.deviceInfo in place, so the caller's QueuePlayInfo
                // must carry a non-null deviceInfo. The queue ends here.
                parseDeviceInfo(response, mPlayInfo.deviceInfo);
                notifyQueueQueryCallback(QueueStatus.MSG_QUEUE_HAS_DEVICE, updateType);
                mIsQueuing = false;
                return false;
            } else if (queueRanking > 0) {
                parseQueueInfo(response);
                notifyQueueQueryCallback(QueueStatus.MSG_QUEUE_IS_QUEUING, updateType);
            } else {
                notifyQueueQueryCallback(QueueStatus.MSG_QUEUE_NO_QUEUE, updateType);
                return false;
            }
        } else {
            notifyQueueQueryCallback(QueueStatus.MSG_QUEUE_QUERY_FAILED, updateType);
            return false;
        }
        return true;
    }

    /**
     * Creates mRankInfo on first use and later overwrites its fields, then points it at the
     * current game.
     */
    private void parseQueueInfo(JSONObject response) {
        if (null != mRankInfo) {
            mRankInfo.queueRanking = response.optInt("queueRanking"); // 排队序号
            mRankInfo.queueWaitTime = response.optInt("queueWaitTime"); // 排队时间
        } else {
            mRankInfo = new QueueRankInfoInner(response.optInt("queueRanking"), response.optInt("queueWaitTime"));
        }
        mRankInfo.gameInfo = mPlayInfo.gameInfo;
    }

    private boolean parseQueueQuery(JSONObject response, QueueOperateType updateType) {
        if (null != response) {
            SdkLogger.info(TAG, "parseQueueQuery response: " + response);
            // In the new format the ranking sits under "queueInfo". A missing object gives null
            // and missing fields give -1, and both lead to NO_QUEUE.
            QueueRankInfoInner rankInfo = parseRankInfo(response);
            // 排队信息
            if (null != rankInfo && rankInfo.queueRanking >= 0) {
                // Unlike the old path, which fills the existing deviceInfo, this replaces
                // mPlayInfo.deviceInfo with a freshly parsed object.
                if (rankInfo.queueRanking == 0) {
                    // 排队序号为0，说明排队结束，回调设备信息
                    setDeviceInfo(DeviceRequest.parseDeviceInfo(response, true));
                    notifyQueueQueryCallback(QueueStatus.MSG_QUEUE_HAS_DEVICE, updateType);
                    mIsQueuing = false;
                    return false;
                } else {
                    // 排队序号>0，继续排队，更新排队信息
                    updateQueueInfo(rankInfo);
                    notifyQueueQueryCallback(QueueStatus.MSG_QUEUE_IS_QUEUING, updateType);
                }
            } else {
                notifyQueueQueryCallback(QueueStatus.MSG_QUEUE_NO_QUEUE, updateType);
                return false;
            }
        } else {
            notifyQueueQueryCallback(QueueStatus.MSG_QUEUE_QUERY_FAILED, updateType);
            return false;
        }
        return true;
    }

    private QueueRankInfoInner parseRankInfo(JSONObject response) {
        JSONObject queueInfo = response.optJSONObject("queueInfo");
        QueueRankInfoInner rankInfo = null;
        if (null != queueInfo) {
            rankInfo = new QueueRankInfoInner(queueInfo.optLong("queueRanking", -1),
                    queueInfo.optLong("queueWaitTime", -1));
        }
        return rankInfo;
    }

    // 查询排队状态
    private void queryQueueInfo(boolean isNewPass, QueueOperateType updateType, HashMap<String, Object> scriptMap) {
        // Needs mPlayInfo set. The boolean from the parsers is dropped here; polling stops on
        // mIsQueuing instead.
        SdkLogger.debug(TAG, "queryQueueInfo gid = " + mPlayInfo.gameInfo.getGid() + ", QueueUpdateType = " + updateType);
        if (isNewPass) {
            parseQueueQuery(QueueRequest.queryQueueInfo(mContext, mPlayInfo.gameInfo, scriptMap), updateType);
        } else {
            parseOldQueueQuery(OldQueueRequest.queryQueueInfo(mContext, mPlayInfo.gameInfo.getGid()), updateType);
        }
    }

    /**
     * @param isNewPass 加速方式，新客户端传 true，老客户端传 false
     * @param accCount 加速次数
     */
    public synchronized void accelerateQueue(boolean isNewPass, int accCount, HashMap<String, Object> scriptMap) {
        // Fails before any work is queued if no session was ever joined.
        if (null == mPlayInfo) {
            throw new IllegalArgumentException("playInfo is null");
        }
        // Outside a polling session nothing is queued and no callback fires.
        if (mIsQueuing) {
            DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
                @Override
                public void run() {
                    synchronized (mQueueQueryCallback) {
                        // The acceleration reply is only logged, so listeners learn its effect
                        // from the ACCELERATE_AFTER query. The member level is sent as its enum
                        // ordinal.
                        queryQueueInfo(isNewPass, QueueOperateType.ACCELERATE_BEFORE, scriptMap);
                        SdkLogger.debug(TAG, "accelerateQueue: "
                                + (isNewPass ? QueueRequest.accelerateQueue(mContext, mPlayInfo.gameInfo, accCount, GameBoxManager.getInstance(mContext).getMemberLevel().ordinal())
                                        : OldQueueRequest.accelerateQueue(mContext, mPlayInfo.gameInfo.getGid(), accCount, GameBoxManager.getInstance(mContext).getMemberLevel().ordinal())));
                        queryQueueInfo(isNewPass, QueueOperateType.ACCELERATE_AFTER, scriptMap);
                    }
                }
            });
        }
    }

    /**
     * 注意：onQueueQueryResult回调在子线程，不要在onQueueQueryResult里做过重的工作，且不要调用exitQueue
     * @param isNewPass 退出方式，新客户端传 true，老客户端传 false
     */
    public void exitQueue(boolean isNewPass) {
        SdkLogger.debug(TAG, "exitQueue");
        // mIsQueuing becomes true only after startMonitorQueue has made the thread and handler, so
        // both exist inside this branch.
        if (mIsQueuing) {
            if (null == mPlayInfo) {
                SdkLogger.debug(TAG, "exitQueue" + " playInfo is null");
            }
            DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
                @Override
                public void run() {
                    synchronized (mQueueQueryCallback) {
                        // Checked again under the lock, because a poll may have granted a device
                        // after this task was queued.
                        if (mIsQueuing) {
                            boolean exitQueue;
                            if (isNewPass) {
                                exitQueue = QueueRequest.exitQueue(mContext, mPlayInfo.gameInfo);
                            } else {
                                // On the old service a status of 0 means success, and any other
                                // value, including -1, means failure.
                                exitQueue = OldQueueRequest.exitQueue(mContext, mPlayInfo.gameInfo.getGid()) == 0;
                            }
                            SdkLogger.debug(TAG, "exitQueue status: " + exitQueue);
                            // Listeners hear the exit result before the list is cleared below.
                            if (exitQueue) {
                                notifyQueueQueryCallback(QueueStatus.MSG_QUEUE_EXIT_SUCCESS, QueueOperateType.EXIT);
                            } else {
                                notifyQueueQueryCallback(QueueStatus.MSG_QUEUE_EXIT_FAILED, QueueOperateType.EXIT);
                            }
                            // Queued polls are removed before the thread quits. A poll already
                            // waiting on the lock then finds mIsQueuing false and does nothing.
                            mHandler.removeCallbacksAndMessages(null);
                            mHandlerThread.quit();
                            mIsQueuing = false;
                            mRankInfo = null;
                            // Every listener is dropped, so listeners must register again to hear
                            // a later session.
                            mQueueQueryCallback.clear();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the device parsed from the last reply with ranking 0, or whatever deviceInfo the
     * caller's play info carried.
     */
    public DeviceInfo getDeviceInfo() {
        if (null != mPlayInfo) {
            return mPlayInfo.deviceInfo;
        }
        return null;
    }

    public GameInfoInner getGameInfo() {
        if (null != mPlayInfo) {
            return mPlayInfo.gameInfo;
        }
        return null;
    }

    public QueueRankInfoInner getRankInfo() {
        return mRankInfo;
    }

    /**
     * Keeps the application context, which lives as long as the process, so the singleton holds no
     * shorter-lived Context.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public boolean isQueuing() {
        return mIsQueuing;
    }

    /**
     * 注意：onQueueQueryResult回调在子线程，不要在onQueueQueryResult里做过重的工作，且不要调用joinQueue
     * @param isNewPass 新客户端传 true，老客户端传 false
     * @param playInfo 试玩信息
     * @param rankInfo 如果想接管排队，此项需要传 非空，否则 null
     */
    public void joinQueue(boolean isNewPass, QueuePlayInfo playInfo, QueueRankInfoInner rankInfo, HashMap<String, Object> scriptMap) {
        SdkLogger.debug(TAG, "joinQueue");
        if (null == playInfo) {
            throw new IllegalArgumentException("playInfo is null");
        }
        // Ignored while already queuing. The check is repeated under the lock because two calls
        // may both pass this one.
        if (!mIsQueuing) {
            DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
                @Override
                public void run() {
                    synchronized (mQueueQueryCallback) {
                        if (!mIsQueuing) {
                            // mPlayInfo is replaced even if the join below fails.
                            mPlayInfo = playInfo;
                            // Takeover skips the join request, reports IS_QUEUING at once and goes
                            // straight to polling.
                            if (null != rankInfo) {
                                // 接管排队，rankInfo 非空
                                mRankInfo = rankInfo;
                                mRankInfo.gameInfo = mPlayInfo.gameInfo;
                                notifyQueueQueryCallback(QueueStatus.MSG_QUEUE_IS_QUEUING, QueueOperateType.JOIN_QUEUE);
                                startMonitorQueue(isNewPass, scriptMap);
                            } else {
                                // 首次排队
                                SdkLogger.debug(TAG, "joinQueue gid = " + mPlayInfo.gameInfo.getGid());
                                boolean isQueuing;
                                if (isNewPass) {
                                    JSONObject response = QueueRequest.joinQueue(mContext, mPlayInfo.gameInfo,
                                            GameBoxManager.getInstance(mContext).getMemberLevel().ordinal(), scriptMap);
                                    isQueuing = parseQueueQuery(response, QueueOperateType.JOIN_QUEUE);
                                } else {
                                    JSONObject response = OldQueueRequest.joinQueue(mContext, mPlayInfo.gameInfo,
                                            GameBoxManager.getInstance(mContext).getMemberLevel().ordinal());
                                    isQueuing = parseOldQueueQuery(response, QueueOperateType.JOIN_QUEUE);
                                }
                                // Polling starts only for a ranking above 0. A device at ranking
                                // 0, no queue or a failed reply all leave mIsQueuing false.
                                if (isQueuing) {
                                    startMonitorQueue(isNewPass, scriptMap);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Listeners are compared by identity, so registering the same object twice has no effect.
     */
    public void registerQueueMoniter(QueueQueryCallback queueQueryCallback) {
        SdkLogger.debug(TAG, "registerQueueQueryCallback");
        if (null != queueQueryCallback) {
            synchronized (mQueueQueryCallback) {
                for (WeakReference<QueueQueryCallback> reference : mQueueQueryCallback) {
                    QueueQueryCallback oldCallback = reference.get();
                    if (oldCallback == queueQueryCallback) {
                        return;
                    }
                }
                mQueueQueryCallback.add(new WeakReference<>(queueQueryCallback));
            }
        }
    }

    /**
     * Removes the first match and returns at once, so the cached size is never used after a
     * removal.
     */
    public void unregisterQueueMoniter(QueueQueryCallback queueQueryCallback) {
        if (null != queueQueryCallback) {
            synchronized (mQueueQueryCallback) {
                int size = mQueueQueryCallback.size();
                for (int i = 0; i < size; i++) {
                    QueueQueryCallback oldCallback = mQueueQueryCallback.get(i).get();
                    if (oldCallback == queueQueryCallback) {
                        mQueueQueryCallback.remove(mQueueQueryCallback.get(i));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no session has been joined.
     */
    private void setDeviceInfo(DeviceInfo deviceInfo) {
        if (null != mPlayInfo) {
            mPlayInfo.deviceInfo = deviceInfo;
        }
    }

    /**
     * @param isNewPass 轮询查询方式，新客户端传 true，老客户端传 false
     */
    private void startMonitorQueue(boolean isNewPass, HashMap<String, Object> scriptMap) {
        if (null == mPlayInfo) {
            throw new IllegalArgumentException("playInfo is null");
        }
        // With an interval of 0 or less nothing polls and mIsQueuing stays false, so exitQueue and
        // accelerateQueue become no-ops.
        if (mPlayInfo.queueUpdateInterval > 0) {
            // Stops a second thread from starting while a session is already polling.
            if (!mIsQueuing) {
                SdkLogger.debug(TAG, "startMonitorQueue");
                mHandlerThread = new HandlerThread(TAG);
                mHandlerThread.start();
                // The handler runs on the new thread's looper, so each blocking query holds that
                // thread and not the caller's.
                mHandler = new Handler(mHandlerThread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Under the lock, like join, accelerate and exit; a poll of a queue that was
                        // exited (and maybe joined again) since does nothing.
                        synchronized (mQueueQueryCallback) {
                            if (mIsQueuing && this == mHandler) {
                                queryQueueInfo(isNewPass, QueueOperateType.INTERVAL_UPDATE, scriptMap);
                                // Stops rescheduling once exitQueue has quit the thread, or once a
                                // device was granted.
                                if (mIsQueuing && mHandlerThread.isAlive()) {
                                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_QUEUE,
                                            mPlayInfo.queueUpdateInterval * MILLISECOND);
                                } else {
                                    mHandlerThread.quit();
                                }
                            }
                        }
                    }
                };
                // Set only after the handler exists, so code that sees true can use mHandler and
                // mHandlerThread. The first poll comes one interval later, not at once.
                mIsQueuing = true;
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_QUEUE,
                        mPlayInfo.queueUpdateInterval * MILLISECOND);
            } else  {
                SdkLogger.debug(TAG, "queue is queuing");
            }
        } else {
            SdkLogger.debug(TAG, "queueUpdateInterval is zero");
        }
    }

    /**
     * Does for the new format what parseQueueInfo does for the old one: update in place when
     * present, otherwise adopt the parsed object.
     */
    private void updateQueueInfo(QueueRankInfoInner rankInfo) {
        if (null != mRankInfo) {
            mRankInfo.queueRanking = rankInfo.queueRanking; // 更新排队序号
            mRankInfo.queueWaitTime = rankInfo.queueWaitTime; // 更新预计排队时间
        } else {
            mRankInfo = rankInfo;
        }
        mRankInfo.gameInfo = mPlayInfo.gameInfo;
    }
}
