/*
 * A FrameLayout that shows the remote stream on a SurfaceView and sends local touches to the core
 * engine. While the engine is playing, each touch is turned into a list of BriefMotionEvent,
 * serialized to JSON in a DataPacket and sent with sendMessage. Touches over the input method
 * view, or touches made while interception is on, go through normal view dispatch instead. The
 * view asks the core manager for delay detection, throttled by one timestamp shared between
 * touch-driven and timer-driven checks. init adds the render surface, setCoreEngine must be called
 * before touches are forwarded, and onEndStatus removes the timer, the surface and the dispatcher
 * listener.
 */
package com.volcengine.cloudphone.base;

import app.control.KeyEventManager;
import app.control.TextInputManager;
import app.util.ViewTouchUtils;
import com.volcengine.cloudphone.ime.DefaultInputMethodHandler;
import com.volcengine.cloudphone.ime.InputMethodHandler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.log.PerformanceStats;
import com.volcengine.androidcloud.common.manager.JsonConverterHolder;
import com.volcengine.androidcloud.common.message.DataPacket;
import com.volcengine.androidcloud.common.message.model.event.BriefMotionEvent;
import com.volcengine.androidcloud.common.model.CommonEvent;
import com.volcengine.androidcloud.common.model.ObjectPool;
import com.volcengine.androidcloud.common.utils.WeakHandler;
import com.volcengine.cloudcore.CloudCoreManager;
import com.volcengine.cloudcore.coreengine.ICoreEngine;
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * WeakHandler.Callback lets the handler created below deliver its messages to handleMessage.
 */
public class CloudPhoneView extends FrameLayout implements WeakHandler.Callback {
    /**
     * Message type codes; in this class only MSG_TYPE_TOUCH is used, as the DataPacket type in
     * sendTouchEvents.
     */
    public static final int MSG_TYPE_TOUCH = 0;
    public static final int MSG_TYPE_KEY = 1;
    public static final int MSG_TYPE_ACCELEROMETER = 2;

    public static final int MSG_TYPE_GAME_POD_ROCKER = 10;
    public static final int MSG_TYPE_PAUSE = 8;
    public static final int MSG_TYPE_RESUME = 9;

    final String TAG = CloudPhoneView.class.getSimpleName();

    PerformanceStats mPerformanceStats = new PerformanceStats();
    long lastPerformanceStatsCallTime = 0;
    private Context mContext;
    protected SurfaceView mRenderView;
    ICoreEngine mCoreEngine;
    private boolean interceptTouch; // 暂停输入事件透传
    private IPlayerListener mPlayerListener;
    private InputMethodHandler mInputView;

    /**
     * Shared by both detect paths, so a touch-driven detection also pushes back the next timed
     * one.
     */
    private long lastDetectTime = 0;
    /**
     * 5s发送定时检测延时
     */
    private static final long DETECT_DELAY_INTERNAL_WITHOUT_TOUCH = 5 * 1000;

    /**
     * 1s发送定时检测延时(如果刚刚发送过，则不再发送detect请求。)
     */
    private static final long DETECT_DELAY_INTERNAL_WHEN_TOUCH = 1 * 1000;
    /**
     * 5s检测一次网络
     */
    static final int MSG_SEND_DETECT_DELAY_WITHOUT_TOUCH = 103;

    /**
     * Reused for every dispatched touch: it is cleared and refilled before each send.
     */
    private List<BriefMotionEvent> mEventList = new LinkedList<>();
    protected Handler mHandler = new WeakHandler(this);
    /**
     * Added to the dispatcher in the constructor and removed in onEndStatus.
     */
    private final DefaultCoreEngineListener mCoreEngineListener = new CloudPhoneEventHandler(this);

    public CloudPhoneView(Context context) {
        this(context, null);
    }

    public CloudPhoneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A background color of 0 is fully transparent. The view takes focus so the input method
     * handler attached below can receive input.
     */
    public CloudPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(0);
        mContext = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // 注册 ime
        attachInputView();
        CoreEngineEventDispatcher.getInstance().addListener(mCoreEngineListener);
    }

    /**
     * width and height stay 0 and are only logged; the surface uses MATCH_PARENT and is centered.
     */
    private void addRenderView2Layout() {
        int width = 0;
        int height = 0;
        AcLog.d(TAG, "addRenderView2Layout width " + width + " height " + height);
        // Removing any earlier surface first means repeated init calls leave a single render view.
        removeRenderView();
        mRenderView = new SurfaceView(mContext);
        mRenderView.setZOrderOnTop(true);
        mRenderView.setZOrderMediaOverlay(true);
        mRenderView.getHolder().addCallback(new SurfaceCallback(this));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(mRenderView, layoutParams);
    }

    /**
     * Calls mCoreEngine directly, so callers must first check that it is not null, as
     * dispatchTouchEvent does.
     */
    private boolean isPlaying() {
        return mCoreEngine.isPlaying();
    }

    final void onPlayEvent(final int type, final org.json.JSONObject param) {
        final CommonEvent event = new CommonEvent(type);
        event.data = param;
        if (mPlayerListener != null) {
            mPlayerListener.onPlayEvent(event);
        }
    }

    private void removeRenderView() {
        if (mRenderView != null) {
            AcLog.w(TAG, "removeRenderView " + mRenderView.toString());
            removeView(mRenderView);
            mRenderView = null;
        }
    }

    /**
     * Throttles detection to at most once per second. For example, if the last detection was at
     * 10,000 ms, a touch at 10,600 gives 600 < 1000 and is skipped, while a touch at 11,000 gives
     * 1000 and triggers a detection.
     */
    private void sendDelayDetectWhenTouch() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastDetectTime >= DETECT_DELAY_INTERNAL_WHEN_TOUCH) {
            lastDetectTime = currentTime;
            CloudCoreManager.getInstance().detectDelay();
        }
    }

    /**
     * Uses the same timestamp with a 5,000 ms gap, so a touch-driven detection at 11,000 ms holds
     * back a timed one until 16,000 ms.
     */
    private void sendDelayDetectWithoutTouch() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastDetectTime >= DETECT_DELAY_INTERNAL_WITHOUT_TOUCH) {
            lastDetectTime = currentTime;
            CloudCoreManager.getInstance().detectDelay();
        }
    }

    /**
     * The event list is serialized first, stored in the packet as a string, and then the whole
     * packet is serialized again. The pooled packet is released after sending, so it must not be
     * used afterwards.
     */
    private void sendTouchEvents(List<BriefMotionEvent> event) {
        String eventsJson = JsonConverterHolder.getInstance().getConverter().toJson(event);
        DataPacket dp = DataPacket.obtain(MSG_TYPE_TOUCH);
        dp.event_data = eventsJson;
        String json = JsonConverterHolder.getInstance().getConverter().toJson(dp);
        mCoreEngine.sendMessage(json);
        ObjectPool.release(dp);
    }

    /**
     * 注册输入法
     */
    protected void attachInputView() {
        // The handler is created only once; later calls do nothing while mInputView is set.
        if (mInputView == null) {
            mInputView = new DefaultInputMethodHandler();
            TextInputManager.getInstance().setImeListener(mInputView);
            mInputView.attach(getContext(), this);
            mInputView.setInputListener(new TextInputCallback(this));
        }
    }

    /**
     * Pending detection messages are removed before the handler is dropped.
     */
    public void clearHandlerMessage() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SEND_DETECT_DELAY_WITHOUT_TOUCH);
        }
        mHandler = null;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        AcLog.v(TAG, "TouchEvent " + event.toString());

        // Returning false leaves the event unconsumed while there is no engine or nothing is
        // playing.
        if (mCoreEngine == null || !isPlaying()) {
            return false;
        }

        if (interceptTouch) {
            return super.dispatchTouchEvent(event);
        }

        // Touches that land on the input method's own view are handled by that view and are not
        // sent remotely.
        if (ViewTouchUtils.isPointInView(mInputView == null ? null : mInputView.getView(), event.getX(), event.getY())) {
            return super.dispatchTouchEvent(event);
        }

        AcLog.v(TAG, "send touch event " + event.toString());
        sendDelayDetectWhenTouch();
        // DOWN, UP and CANCEL send only the pointer that acted, while MOVE and POINTER_DOWN/UP
        // send every pointer. For example, two fingers moving give a list of two events. Any other
        // action is consumed without sending.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mEventList.clear();
                BriefMotionEvent briefMotionEvent = ViewTouchUtils.obtainBriefMotionEvent(mRenderView, event, event.getActionIndex(), true);
                mEventList.add(briefMotionEvent);
                sendTouchEvents(mEventList);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                mEventList.clear();
                for (int i = 0, count = event.getPointerCount(); i < count; i++) {
                    BriefMotionEvent motionEvent = ViewTouchUtils.obtainBriefMotionEvent(mRenderView, event, i, true);
                    mEventList.add(motionEvent);
                }
                sendTouchEvents(mEventList);
                return true;
            default:
                return true;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Once posted, this message reposts itself every 5 s; clearHandlerMessage removes it.
            case MSG_SEND_DETECT_DELAY_WITHOUT_TOUCH:
                sendDelayDetectWithoutTouch();
                mHandler.sendEmptyMessageDelayed(MSG_SEND_DETECT_DELAY_WITHOUT_TOUCH, DETECT_DELAY_INTERNAL_WITHOUT_TOUCH);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the listener used by onPlayEvent and creates a fresh render surface.
     */
    public void init(IPlayerListener listener) {
        mPlayerListener = listener;
        addRenderView2Layout();
    }

    public boolean isInterceptTouch() {
        return interceptTouch;
    }

    /**
     * Stops the detection timer, drops the surface and unregisters from the dispatcher, undoing
     * what the constructor and init set up.
     */
    public void onEndStatus() {
        clearHandlerMessage();
        removeRenderView();
        CoreEngineEventDispatcher.getInstance().removeListener(mCoreEngineListener);
    }

    public void sendKeyEvent(final int type, final int keyCode) {
        KeyEventManager.getInstance().sendKeyEvent(type, keyCode);
    }

    public void setCoreEngine(ICoreEngine engine) {
        AcLog.i(TAG, "setCoreEngine " + engine);
        mCoreEngine = engine;
    }

    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }
}
