/*
 * Fans metadata events from the RTC engine out to registered ISeiObserver instances on one
 * background HandlerThread. The engine is given metaDataCallback, and each of its events reaches
 * post. post queues dispatch on that thread, which runs the callback once for each observer.
 * Adding an observer is queued on the same thread, so an add only takes effect after any events
 * posted before it. release drops queued work and all observers, and the single instance comes
 * from the Holder class.
 */
package app.rtc.engine;

import android.os.Handler;
import android.os.HandlerThread;

import com.ss.bytertc.engine.MetadataListener;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.bytertcengine.ISeiObserver;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 元数据调度器
 * 负责处理 RTC 引擎的元数据传输和分发
 */
public class MetaDataDispatcher {
    private final String tag = "MetaDataDispatcher";
    /**
     * Added to and iterated on the worker thread. release clears it from the caller's thread, so
     * dispatch iterates a snapshot.
     */
    private final List<ISeiObserver> observers = new CopyOnWriteArrayList<>();
    private final Handler handler;
    /**
     * Field initializers run before the constructor body, so handler is still unset here; the
     * forwarder only stores the reference and posts later, after construction.
     */
    public final MetadataListener metaDataCallback = new MetaDataForwarder(this);

    /**
     * 获取单例实例
     *
     * @return MetaDataDispatcher 实例
     */
    public static MetaDataDispatcher getInstance() {
        return Holder.instance;
    }

    /**
     * 分发元数据到所有观察者
     *
     * @param callback    回调接口
     * @param needAutoRemove 是否在分发后自动清除观察者
     */
    private void dispatch(ObserverCallback callback, boolean needAutoRemove) {
        // An exception from one observer is logged and swallowed, so the rest still get the event;
        // only Exception is caught, so an Error ends the loop.
        for (ISeiObserver observer : observers) {
            try {
                callback.invoke(observer);
            } catch (Exception e) {
                AcLog.e("MetaDataDispatcher", Arrays.toString(e.getStackTrace()));
            }
        }
        // When true, observers are delivered one event and then dropped. Both callers in
        // MetaDataForwarder pass false, so observers stay registered.
        if (needAutoRemove) {
            observers.clear();
        }
    }



    /**
     * 构造函数
     * 初始化处理线程
     */
    private MetaDataDispatcher() {
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        HandlerThread handlerThread = new HandlerThread("MetaDataDispatcher");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    final void post(ObserverCallback callback, boolean needAutoRemove) {
        // Returns at once; the callback runs later on the worker thread, in posting order.
        handler.post(() -> dispatch(callback, needAutoRemove));
    }

    /**
     * 添加元数据观察者
     *
     * @param observer 元数据观察者实例
     */
    public void addMetaDataObserver(ISeiObserver observer) {
        AcLog.d(tag, "MetaDataDispatcher addMetaDataObserver");
        // Queuing the add keeps it ordered with pending dispatches: an event posted before this
        // call does not reach the new observer.
        handler.post(() -> addObserverInternal(observer));
    }

    private void addObserverInternal(ISeiObserver observer) {
        // Duplicate registrations are ignored, using the observer's equals.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * 释放资源
     * 清除所有观察者和待处理任务
     */
    public void release() {
        AcLog.d(tag, "MetaDataDispatcher release");
        if(handler != null){
            // A null token removes every pending post, including queued adds, so an observer added
            // just before release is never registered.
            handler.removeCallbacksAndMessages(null);
        }
        observers.clear();
    }


    /**
     * 元数据观察者回调接口
     */
    interface ObserverCallback {
        void invoke(ISeiObserver observer);
    }

    private static class Holder {
        /**
         * Created on the first getInstance call, when Holder is first initialized.
         */
        static MetaDataDispatcher instance = new MetaDataDispatcher();
    }
}
