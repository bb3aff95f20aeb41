/*
 * Builds the auth page config around a privacy-notice TextView that starts hidden, and keeps that
 * view so it can be made visible later.
 */
package com.sybedor.game.shanyan;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

/**
 * The look of the one-key login's auth page: a notice of the privacy terms, shown once the page is
 * open.
 */
public class ConfigUtils {
    /**
     * Holds the view from the latest getEConfig call only.
     */
    private static View sPrivacyLayout;

    public static ShanYanUIConfig getEConfig(Context context) {
        TextView privacy = new TextView(context);
        privacy.setText("登录即同意《隐私政策》以及《用户服务协议》");
        // Hidden until setPrivacyLayoutVisible runs.
        privacy.setVisibility(View.GONE);
        // Each call replaces the saved view, so only the newest config's notice can be shown.
        sPrivacyLayout = privacy;
        return new ShanYanUIConfig(privacy);
    }

    public static void setPrivacyLayoutVisible() {
        // Does nothing if getEConfig has not been called yet.
        if (sPrivacyLayout != null) {
            sPrivacyLayout.setVisibility(View.VISIBLE);
        }
    }
}
