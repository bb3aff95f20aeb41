/*
 * Holds the process Application so that code without a Context can reach it. init stores a given
 * Application, or, when none is given, one obtained through the hidden ActivityThread API. getApp
 * returns the stored value and resolves it by reflection on first use.
 */
package com.volcengine.androidcloud.common.utils;

import android.annotation.SuppressLint;
import android.app.Application;

import java.lang.reflect.InvocationTargetException;

public final class Utils {

    private static Application mContext;

    /**
     * Init utils.
     *
     * @param contextApp the context of application
     */
    public static void init(Application contextApp) {
        if (mContext == null) {
            if (contextApp == null) {
                mContext = getApplicationByReflect();
            } else {
                mContext = contextApp;
            }
        } else if (contextApp != null && contextApp.getClass() != mContext.getClass()) {
            mContext = contextApp;
        }
    }

    /**
     * Return the context of Application object.
     *
     * @return the context of Application object
     */
    public static Application getApp() {
        if (mContext != null) return mContext;

        // Passing the result to init caches it, so later calls return the stored value.
        Application app = getApplicationByReflect();
        init(app);
        return app;
    }

    /**
     * Calls ActivityThread.currentActivityThread().getApplication() reflectively; a null result or
     * any reflection failure ends in NullPointerException.
     */
    private static Application getApplicationByReflect() {
        try {
            @SuppressLint("PrivateApi")
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(thread);
            if (app == null) {
                throw new NullPointerException("u should init first");
            }
            return (Application) app;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        throw new NullPointerException("u should init first");
    }
}
