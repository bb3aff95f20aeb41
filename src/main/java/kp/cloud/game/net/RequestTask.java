/*
 * Each execute starts a thread that builds the URL through the subclass's path, fetches the JSON
 * envelope and calls parse on "d" only when "c" is 0. Every outcome, including exceptions, becomes
 * one result and code, posted once to the main thread.
 */
package kp.cloud.game.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import kp.cloud.game.utils.Logger;

import org.json.JSONObject;

/**
 * A GET to the game server on a worker thread, whose envelope {"c":0,"msg":"","d":...} is read
 * by the subclass; the callback gets the result exactly once, on the main thread.
 */
public abstract class RequestTask<T> {
    static final String HOST = "https://api.cloudgame.example";
    /** Code of a request that got no readable answer. */
    static final int CODE_NET_ERROR = -1;

    /**
     * The application context, so a running request holds no Activity.
     */
    protected final Context mContext;
    /**
     * Read only when the result is posted, so a callback set after execute still gets the answer.
     */
    private IRequestCallback<T> mCallback;

    RequestTask(Context context) {
        mContext = context.getApplicationContext();
    }

    public RequestTask<T> setRequestCallback(IRequestCallback<T> callback) {
        mCallback = callback;
        return this;
    }

    /** The path and query, built from the execute arguments. */
    protected abstract String path(String... params) throws Exception;

    /** The result out of the answer's "d". */
    protected abstract T parse(Object data) throws Exception;

    /**
     * Each call starts its own thread; nothing cancels a request that is already running.
     */
    public void execute(final String... params) {
        new Thread(() -> {
            T result = null;
            int code;
            try {
                JSONObject json = get(path(params));
                // A body without "c" throws, and the catch turns that into CODE_NET_ERROR.
                code = json.getInt("c");
                if (code == 0) {
                    result = parse(json.get("d"));
                }
            } catch (Exception e) {
                Logger.error("RequestTask", e.getMessage());
                // Any failure in path, network, JSON or parse gives -1 and a null result.
                code = CODE_NET_ERROR;
            }
            final T res = result;
            final int resCode = code;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mCallback != null) mCallback.onResult(res, resCode);
            });
        }).start();
    }

    static String encode(String value) throws Exception {
        // null is sent as an empty value; URLEncoder turns spaces into "+".
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /** The answer's JSON, also for an error status that has one. */
    static JSONObject get(String pathAndQuery) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(HOST + pathAndQuery).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // For a status of 400 or above the error body is read, so the server's envelope with its
        // code is still parsed; a missing error stream leaves an empty body, whose JSON parse
        // throws.
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
