/*
 * Sorts every network broadcast into none, Wi-Fi or mobile, and calls the listener only when that
 * type differs from the last one seen. It also flags a move from mobile data straight to Wi-Fi.
 */
package kp.cloud.game.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kp.cloud.game.utils.NetUtils;

/**
 * Watches the network broadcasts and tells its listener once per change of the network type.
 */
public class NetworkConnChangeReceiver extends BroadcastReceiver {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    public interface NetChangeListener {
        /**
         * mobileToWifi is true when the phone went from mobile data to Wi-Fi.
         */
        void onNetChange(int networkStatus, boolean wifiActive, boolean mobileToWifi);
    }

    private final NetChangeListener mListener;
    /**
     * -1 matches no status, so the first broadcast always reaches the listener.
     */
    private int mLastStatus = -1;

    public NetworkConnChangeReceiver(NetChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean wifi = NetUtils.isWiFi(context);
        // Wi-Fi wins; with no Wi-Fi, any other available network counts as mobile.
        int status = wifi ? NETWORK_WIFI : NetUtils.isNetworkAvailable(context) ? NETWORK_MOBILE : NETWORK_NONE;
        // One change sends several broadcasts; only the first with the new type counts.
        if (status == mLastStatus) {
            return;
        }
        // True only for MOBILE to WIFI; a change from NONE to WIFI, or the first broadcast, gives
        // false.
        boolean mobileToWifi = mLastStatus == NETWORK_MOBILE && wifi;
        mLastStatus = status;
        if (mListener != null) {
            mListener.onNetChange(status, wifi, mobileToWifi);
        }
    }
}
