/*
 * Picks the HttpStack implementation from the running platform's API level, returning
 * HttpUrlConnStack at level 9 and above and HttpClientStack below it.
 */
package com.renranex.netqueue.httpstacks;

import android.os.Build;

/**
 * httpstack的构造对象，根据版本来构建不同的HttpStack实例，针对Android版本的不同
 */
public final class HttpStackFactory {

    // android SDK9的底层采用HttpURLConnection实现http请求
    private static final int GINGERBREAD_SDK_NUM = 9;

    // 通过这个函数构建出HttpStack
    public static HttpStack createHttpStack() {
        // 如果sdk的版本号大于等于9则使用新的HttpUrlConnection,否则使用HttpClient
        if (Build.VERSION.SDK_INT >= GINGERBREAD_SDK_NUM) {
            // Level 9 itself takes this branch, since the test is greater-or-equal.
            return new HttpUrlConnStack();
        }
        // 如果是旧的Android版本则使用旧的HttpClient
        return new HttpClientStack();
    }

}
