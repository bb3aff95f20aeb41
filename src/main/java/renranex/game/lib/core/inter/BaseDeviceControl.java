/*
 * Abstract base for device controls. It keeps the context, package name, device id and shared
 * logger, and gives every IDeviceControl method an empty or default body, so a subclass overrides
 * only what its backend supports.
 */
package renranex.game.lib.core.inter;

import android.app.Activity;
import android.content.Context;

import renranex.game.lib.core.kp.net.PassDeviceResponseBean;
import renranex.game.lib.core.log.Logger;

/**
 * 设备控制
 */
public abstract class BaseDeviceControl implements IDeviceControl {
    protected Context context;
    protected String  pkgName;
    protected String  deviceId;
    protected Logger  logger;

    public BaseDeviceControl(Context context, String pkgName, String deviceId) {
        this.context = context;
        this.deviceId = deviceId;
        this.pkgName = pkgName;
        this.logger = Logger.getLogger();
    }

    @Override
    public void switchQuality(String quality) {
    }

    @Override
    public void startGame(Activity activity, int containerId) {
    }

    @Override
    public void pauseGame() {
    }

    @Override
    public void resumeGame() {
    }

    @Override
    public boolean isReleased() {
        // Returns true unless a subclass overrides it, so a bare control reports itself as already
        // released.
        return true;
    }

    @Override
    public void sendPadKey(int keyCode) {
    }

    @Override
    public void setAudioSwitch(boolean on) {
    }

    @Override
    public boolean isAudioEnable() {
        return false;
    }

    @Override
    public void setPlayStateListener(PlayStateListener stateListener) {
    }

    @Override
    public void setPlayDataListener(PlayDataListener dataListener) {
    }

    @Override
    public void setPlayScreenListener(PlayScreenListener sizeListener) {
    }

    @Override
    public void setMediaConfig(SDKParams params) {

    }

    /**
     * Java matches arguments by position, so the value named timeout here is the one
     * IDeviceControl calls direction.
     */
    @Override
    public void setNoOpsTimeout(int timeout, int direction) {

    }

    /**
     * This default and the three getters below return null, so callers must handle null for info,
     * quality, code and inner control.
     */
    @Override
    public PassDeviceResponseBean.PassData getDeviceInfo() {
        return null;
    }

    @Override
    public String getVideoQuality() {
        return null;
    }

    @Override
    public String getDeviceCode() {
        return null;
    }

    @Override
    public Object getInnerDeviceControl() {
        return null;
    }

    @Override
    public void stopGame() {
    }
}
