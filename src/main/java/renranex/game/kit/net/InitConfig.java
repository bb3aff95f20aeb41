/*
 * Fetches an initialization configuration for a corp key over HTTP on a background thread, turns
 * the JSON reply into a Bean, caches it, and delivers the result on the main thread through
 * ICallback. load starts the work behind a loading flag; the worker falls back to the cached Bean
 * when the request or parsing yields none, then posts what 1 with the Bean or what 2 with an error
 * text to MyHandler. MyHandler clears the flag, then calls onSuccess, or on failure reloads up to
 * twice before calling onFailure. setCorpKey and setCallback belong before load, since the worker
 * reads mCorpKey and the handler reads mCallback.
 */
package renranex.game.kit.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import renranex.game.lib.core.log.Logger;

import org.json.JSONObject;

public class InitConfig {

    private static final String TAG = "InitConfig";

    private Context mContext;
    private String mCorpKey;
    private ICallback mCallback;
    private Handler mHandler;
    /**
     * Set by load and cleared only in MyHandler.handleMessage, so a second load issued before the
     * result reaches the main thread is ignored.
     */
    private boolean loading = false;

    public interface ICallback {
        void onSuccess(Bean info);
        void onFailure(String msg);
    }

    /**
     * Serializable so Cache can store it; every setting is a string, with bdPass and kpPass
     * holding JSON object text.
     */
    public static class Bean implements Serializable {

        private String bdPass;
        private String kpPass;

        private String recoverCloudData;
        private String syncDeviceInfo;

        /**
         * Builds a new map on each call with all four keys, including those whose value is null.
         */
        public Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<>();
            params.put("bdPass", bdPass);
            params.put("kpPass", kpPass);
            params.put("recoverCloudData", recoverCloudData);
            params.put("syncDeviceInfo", syncDeviceInfo);
            return params;
        }

        @Override
        public String toString() {
            return "InitConfigBean{" +
                    "bdPass='" + bdPass + '\'' +
                    ", kpPass='" + kpPass + '\'' +
                    ", recoverCloudData='" + recoverCloudData + '\'' +
                    ", syncDeviceInfo='" + syncDeviceInfo + '\'' +
                    '}';
        }
    }

    public InitConfig(Context ctx) {
        mContext = ctx;
        // The handler keeps only a weak reference to this instance, so a pending message does not
        // keep it reachable.
        mHandler = new InitConfig.MyHandler(this);
    }

    public void setCorpKey(String corpKey) {
        this.mCorpKey = corpKey;
    }

    public void setCallback(ICallback cb) {
        this.mCallback = cb;
    }

    /**
     * Each section has its own try, so a failure in one leaves the others filled in. The result is
     * null for null data, or when neither bdPass nor kpPass could be built.
     */
    private static Bean create(JSONObject data, String kpck) {
        if (data == null) {
            return null;
        }
        Bean bean = new Bean();
        // 解析百度平台参数信息
        try {
            // bdPass is built only when both ak and sk are present, as JSON text such as
            // {"ak":"a1","sk":"s1"}.
            if (data.has("ak") && data.has("sk")) {
                JSONObject bd = new JSONObject();
                bd.put("ak", data.optString("ak"));
                bd.put("sk", data.optString("sk"));
                bean.bdPass = bd.toString();
            }
        } catch (Exception e) {
            Logger.Error("配置百度平台参数 Error: " + e.getMessage());
        }
        // 解析平台参数信息
        try {
            JSONObject kp = new JSONObject();
            // kpck comes from the reply when it has that key, otherwise from the corp key passed
            // in.
            kp.put("kpck", data.optString("kpck", kpck));
            // The bdai key only decides whether to include the entry; the value written is bdPass,
            // so ak and sk must also be present.
            if (data.has("bdai") && bean.bdPass != null) {
                kp.put("bdai", bean.bdPass);
            }
            bean.kpPass = kp.toString();
        } catch (Exception e) {
            Logger.Error("配置示例平台参数 Error: " + e.getMessage());
        }
        // 解析云存档参数信息
        try {
            bean.recoverCloudData = data.has("recoverCloudData") ? data.getString("recoverCloudData") : "1";
        } catch (Exception e) {
            Logger.Error("配置云存档参数 Error: " + e.getMessage());
        }
        // 解析一键新机参数信息
        try {
            // syncDeviceInfo takes the mockSleepTime value and stays null when that key is
            // missing.
            bean.syncDeviceInfo = data.has("mockSleepTime") ? data.getString("mockSleepTime") : null;
        } catch (Exception e) {
            Logger.Error("一键新机配置信息 Error: " + e.getMessage());
        }
        if (bean.bdPass == null && bean.kpPass == null) {
            return null;
        }
        return bean;
    }

    /**
     * Returns the response body on HTTP 200 and an empty string in every other case, including
     * exceptions; in load the empty string then fails JSON parsing, which leads to the cache
     * fallback.
     */
    private static String requestAppInfo(String corpKey) {
        String host = "https://api.cloudgame.example";
        Logger.Info("url:" + host);
        try {
            String queryParam = "?corpKey=" + corpKey;
            URL serverUrl = new URL(host + "/kp/api/cp/resource/channel/data" + queryParam + "&version=2.1.10");
            HttpURLConnection urlConnection = (HttpURLConnection) serverUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            // Ten-second connect and read timeouts bound how long the worker thread can block on
            // the request.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setDoInput(true);

            StringBuffer jsonResult = new StringBuffer();
            int code = urlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
                String result;
                while (null != (result = bf.readLine())) {
                    jsonResult.append(result);
                }
                bf.close();
                return jsonResult.toString();
            } else {
                // The error body is read only for logging; if the error stream cannot be read, the
                // exception is swallowed here and msg stays null.
                String msg = null;
                try {
                    InputStream inputStream = urlConnection.getErrorStream();
                    BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
                    String result;
                    while (null != (result = bf.readLine())) {
                        jsonResult.append(result);
                    }
                    bf.close();
                    msg = jsonResult.toString();
                } catch (Exception e) {
                }
                Logger.Error("appInfo response code:" + code + "msg:" + msg);
            }
        } catch (Exception e) {
            Logger.Error("Request app info error: " + e.getMessage());
        }
        return "";
    }

    public void load() {
        if (loading) {
            Logger.Error("Config loading return ");
            return;
        }
        Logger.Info("Config loading");
        loading = true;
        new Thread () {

            @Override
            public void run() {
                Bean bean = null;
                try {
                    Logger.Info("Config req: " + mCorpKey);
                    String result = InitConfig.requestAppInfo(mCorpKey);
                    Logger.Info("Config resp length: " + result.length());
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("c");
                    String msg = json.optString("msg");
                    // Status "c" of 0 means success with the payload under "d"; any other status
                    // is logged with its message and no Bean is produced.
                    if (status == 0) {
                        JSONObject data = json.getJSONObject("d");
                        bean = create(data, mCorpKey);
                        if (bean != null) {
                            // Only a non-null Bean is cached, so an unusable reply never
                            // overwrites the last good config.
                            Cache.saveInitConfigBean(mContext, bean);
                        }
                        Logger.Error("init config cached: " + (bean != null));
                    } else {
                        Logger.Error("init config error: " + status + ", msg: " + msg);
                    }
                } catch (Exception e) {
                    Logger.Error("load config error: " + e.getMessage());
                }
                // A failed request, a nonzero status or a null bean falls back to the last cached
                // config.
                if (bean == null) {
                    // 从缓存中读取
                    bean = Cache.readInifConfigBean(mContext);
                    Logger.Error("init config read cache, info: " + (bean != null));
                }
                if (bean != null) {
                    // Both outcomes go through the main-looper handler, so the callbacks run on
                    // the main thread.
                    mHandler.sendMessage(Message.obtain(mHandler, 1, bean));
                } else {
                    mHandler.sendMessage(Message.obtain(mHandler, 2, "获取初始化配置信息失败"));
                }
            }
        }.start();
    }

    public static class MyHandler extends Handler {

        /**
         * One handler serves an InitConfig for its whole life, so these retries are shared by
         * every load on that instance. Example: first attempt fails, count 2 to 1, reload; second
         * fails, 1 to 0, reload; third fails, onFailure.
         */
        public int fail_reload_times = 2;
        public WeakReference<InitConfig> ref;

        public MyHandler(InitConfig config) {
            super(Looper.getMainLooper());
            ref = new WeakReference<>(config);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.Info("InitConfig handler " + msg.what);
            // If the InitConfig has been garbage-collected, the message is dropped without any
            // callback.
            if (ref == null || ref.get() == null) {
                Logger.Error("InitConfig handler ref null");
                return;
            }
            // Cleared before the callback check so the retry below can call load, which would
            // otherwise stop at its loading guard.
            ref.get().loading = false;
            ICallback cb = ref.get().mCallback;
            if (cb == null) {
                Logger.Error("InitConfig handler callback null");
                return;
            }
            switch (msg.what) {
                case 1:
                    cb.onSuccess((Bean) msg.obj);
                    break;
                case 2:
                    if (fail_reload_times > 0) {
                        --fail_reload_times;
                        ref.get().load();
                    } else {
                        cb.onFailure((String) msg.obj);
                    }
                    break;
            }
        }
    }
}
