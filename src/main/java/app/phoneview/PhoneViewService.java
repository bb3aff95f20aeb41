/*
 * Hosts a CloudPhoneView inside the container from the player config and sizes it to fit the pod's
 * stream for the current orientation. init builds the view and stores the pod info, container and
 * initial orientation. It then calls setOrientation, which posts applyOrientation onto the
 * container so the layout work runs later on its UI queue. applyOrientation reshapes the container
 * to match the orientation and uses calculateViewSize to fit the stream inside it without
 * distortion. DataBus events switch keep-screen-on as the stream starts, resumes or pauses, and
 * release tears down the view, the container's children and the subscriptions.
 */
package app.phoneview;

import app.events.DataBus;
import app.event.EngineEvent;
import app.phoneview.api.PlayerContext;
import app.phoneview.api.PlayerModule;

import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.log.MonitorHelper;
import com.volcengine.androidcloud.common.manager.AudioManagerUtils;
import com.volcengine.androidcloud.common.utils.LogCollectionUtil;
import com.volcengine.cloudphone.base.CloudPhoneView;
import com.volcengine.cloudphone.bean.PodInfo;
import com.volcengine.cloudphone.bean.Rotation;

public class PhoneViewService implements PlayerModule {

    private static final String VIEW_SERVICE = "viewService";

    private CloudPhoneView phoneView;
    /**
     * Last size returned by calculateViewSize; null until the first posted layout has run.
     */
    private Point phoneViewSize = null;
    private ViewGroup container;
    /**
     * Holds a Configuration.ORIENTATION_* value; calculateViewSize reads this field rather than a
     * parameter, so setOrientation stores it before posting.
     */
    private int orientation = 0;
    private DataBus.Subscriber subscriber;
    private PodInfo podInfo;

    public PhoneViewService() {
    }

    private void disableKeepScreenOn(EngineEvent event) {
        phoneView.setKeepScreenOn(false);
    }

    /**
     * Runs on the container's queue after setOrientation; the view is removed first and re-added
     * at the end so it is attached again with its new layout params.
     */
    private void applyOrientation(int orientation) {
        // release() may have run since this was posted.
        if (this.container == null) {
            return;
        }
        this.container.removeView(this.phoneView);

        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        int w = this.container.getWidth();
        int h = this.container.getHeight();
        //交换长宽
        if ((!isPortrait || w <= h) && (isPortrait || w >= h) || w <= 0 || h <= 0) {
            int temp = h;
            h = w;
            w = temp;
        }

        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (params == null) {
            if (isPortrait) {
                params = new ViewGroup.LayoutParams(h, w);
            }
        } else {
            params.width = h;
            params.height = w;
        }
        container.setLayoutParams(params);

        // The container size passed here is the new target width (h) and height (w), not the
        // measured values.
        this.phoneViewSize = this.calculateViewSize(this.podInfo.getStream_width(),
                this.podInfo.getStream_height(), h, w);
        AcLog.i(VIEW_SERVICE, "ContainerPoint " + this.phoneViewSize.toString());

        // Gravity.CENTER places the fitted view in the middle of the container, leaving any unused
        // space split on both sides.
        this.phoneView.setLayoutParams(new FrameLayout.LayoutParams(this.phoneViewSize.x,
                this.phoneViewSize.y, Gravity.CENTER));
        container.addView(this.phoneView);
        container.invalidate();
        MonitorHelper.reportCommonMetric("bytecp_render_view_real_size", LogCollectionUtil.createMap(
                LogCollectionUtil.Metric("sdk_video_render_hight", this.phoneViewSize.x),
                LogCollectionUtil.Metric("sdk_video_render_width", this.phoneViewSize.y)));
    }

    @Override
    public void init(PlayerContext ctx) {
        this.phoneView = new CloudPhoneView(
                ctx.getConfig().getContainer().getContext());
        this.phoneView.init(ctx.getPlayerListener());
        this.phoneView.setCoreEngine(ctx.getCoreEngine());
        this.podInfo = ctx.getPodInfo();
        this.orientation = rotationToOrientation(ctx.getPodInfo().getRotation());
        this.container = ctx.getConfig().getContainer();
        // Must follow the podInfo and container assignments, since setOrientation does nothing
        // while either is null.
        this.setOrientation(this.orientation);
        subscriber = DataBus.getInstance().forOwner(this);
        // The handlers capture ctx; release removes all of them through unregisterAll.
        subscriber.register("streamStarted", e -> {
            this.onStreamStarted(ctx, e);
        });
        subscriber.register("streamResumed", this::onStreamResumed);
        subscriber.register("streamPaused", this::disableKeepScreenOn);
    }

    @Override
    public void release() {
        if (null != phoneView) {
            phoneView.onEndStatus();
            phoneView.removeAllViews();
            phoneView = null;
        }
        if (null != container) {
            container.removeAllViews();
            container = null;
        }
        if (subscriber != null) {
            subscriber.unregisterAll();
        }
    }

    public void updateOrientation(int orientation) {
        // An unchanged value skips the re-layout; init has already stored the pod's orientation.
        if (this.orientation == orientation) {
            return;
        }
        this.setOrientation(orientation);
    }

    private void onStreamStarted(PlayerContext ctx, EngineEvent ev) {
        this.phoneView.setKeepScreenOn(true);
        AudioManagerUtils.requestAudioFocus(ctx.getContext());
    }

    private void onStreamResumed(EngineEvent ev) {
        this.phoneView.setKeepScreenOn(true);
    }

    // 1: portrait, 2: landscape
    public static int rotationToOrientation(Rotation rotation) {
        // Any value other than LANDSCAPE, null included, yields portrait.
        return rotation == Rotation.LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    public void setOrientation(int orientation) {
        // Stored even when the layout is skipped below, so updateOrientation's equality check
        // compares against the latest request.
        this.orientation = orientation;
        if (podInfo == null) {
            AcLog.w(VIEW_SERVICE, "attachPhoneView podinfo is null");
            return;
        }
        if (container == null) {
            return;
        }
        // post defers the size reads and layout changes to the container's UI queue instead of
        // running them inside the caller.
        container.post(() -> applyOrientation(orientation));
    }

    /**
     * Fits the stream into the container by taking the smaller of the two scale factors, so the
     * whole stream stays visible.
     */
    private Point calculateViewSize(int width, int height, int containerWidth,
                                    int containerHeight) {
        AcLog.i(VIEW_SERVICE, "calculatePhoneViewSize width " + width + " height " + height + " height / width " + ((float) height / width));


        Point size = new Point();
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        // Puts the stream's short side in height for portrait and its long side there for
        // landscape, whatever shape the pod reports; height then maps to x and width to y.
        if ((!isPortrait || width <= height) && (isPortrait || width >= height)) {
            int temp = height;
            height = width;
            width = temp;
        }

        //强制设置cloudmobile 长宽
        if (isPortrait && containerWidth > containerHeight || !isPortrait && containerWidth < containerHeight) {
            // Forces the container into the orientation's shape, with containerWidth <=
            // containerHeight in portrait and the reverse in landscape.
            int temp = containerHeight;
            containerHeight = containerWidth;
            containerWidth = temp;
        }
        AcLog.i(VIEW_SERVICE, "portrait " + isPortrait + " mContainer width " + containerWidth + " height " + containerHeight + " height / width " + ((float) containerHeight / containerWidth));
        float widthScale = (float) containerWidth / height;
        float heightScale = (float) containerHeight / width;
        // Portrait, stream 720x1280 (swapped to width 1280, height 720), container 1200x1920:
        // widthScale 1.667 > heightScale 1.5, so x = 1080 and y = 1920. With a 1080x2400
        // container, widthScale 1.5 is smaller and the result is again 1080x1920.
        if (widthScale > heightScale) {
            // height fills the container, width is scaled.
            size.x = (int) (height * heightScale);
            size.y = containerHeight;
        } else {
            size.x = containerWidth;
            size.y = (int) (width * widthScale);
        }
        AcLog.i(VIEW_SERVICE, "calculatePhoneViewSize point " + size.toString() + " y / x " + ((float) size.y / size.x));

        return size;
    }

    public void setInterceptTouch(boolean interceptTouch) {
        // Needs init to have run and release not yet; phoneView is null otherwise.
        phoneView.setInterceptTouch(interceptTouch);
    }

    /**
     * Has the same lifetime requirement as setInterceptTouch.
     */
    public boolean isInterceptTouch() {
        return phoneView.isInterceptTouch();
    }
}
