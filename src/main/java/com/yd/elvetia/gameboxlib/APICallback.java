/*
 * A single callback delivers a typed result together with an int status code.
 */
package com.yd.elvetia.gameboxlib;

/**
 * 接口结果回调
 *
 * @param <T> 结果数据
 */
public interface APICallback<T> {
    void onAPICallback(T data, int statusCode);
}
