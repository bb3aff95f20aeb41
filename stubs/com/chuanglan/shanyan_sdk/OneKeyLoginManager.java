package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

/**
 * Stand-in for ShanYan's one-key login, a sign-in through the phone's carrier that is not rebuilt: init
 * answers 1022 for an app id (1002 without); this device has no SIM on a carrier network, so the number
 * pre-fetch and the auth page answer 1023. Answers come on the main looper.
 */
public class OneKeyLoginManager {
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private static final String NO_CARRIER = "{\"innerDesc\":\"无可用的运营商网络\"}";
    private final Handler main = new Handler(Looper.getMainLooper());
    private ShanYanUIConfig uiConfig;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitListener listener) {
        boolean ok = appId != null && !appId.isEmpty();
        main.post(() -> listener.getInitStatus(ok ? 1022 : 1002, ok ? "{}" : "{\"innerDesc\":\"appId为空\"}"));
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        main.post(() -> listener.getPhoneInfoStatus(1023, NO_CARRIER));
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        // The landscape config is dropped, while ShanYan uses it for a landscape auth page.
        uiConfig = portrait;
    }

    public void openLoginAuth(boolean finishAfterLogin, OpenLoginAuthListener openListener,
                              OneKeyLoginListener loginListener) {
        main.post(() -> openListener.getOpenLoginAuthStatus(1023, NO_CARRIER));
    }

    /**
     * Does nothing here, while ShanYan shows or hides its loading view on the auth page.
     */
    public void setLoadingVisibility(boolean visible) {
    }
}
