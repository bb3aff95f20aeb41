/*
 * Turns the dispatcher's background call into a main-thread call, so subclasses can touch UI from
 * onResponse.
 */
package app.http;

import com.volcengine.androidcloud.common.executor.CommonExecutors;

/**
 * Request whose outcome comes to onResponse on the main thread: every finished exchange as
 * (HTTP status, body), a transport failure as (-1, reason).
 */
public abstract class CallbackRequest extends Request {

    protected abstract void onResponse(int code, String message);

    @Override
    void deliver(int code, String message) {
        // Posting means onResponse runs after execute has returned and the connection has been
        // disconnected.
        CommonExecutors.getInstance().executeMain(() -> onResponse(code, message));
    }
}
