package com.belvazo.msdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belvazo.msdk.api.PurchaseReportBean;
import com.belvazo.msdk.api.SQAppConfig;
import com.belvazo.msdk.api.SQMediaReportInterface;
import com.belvazo.msdk.api.SQReportInterface;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.tool.ICloudInterface;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the BelvaZo game SDK's core (sign-in, billing, its screens and servers), which can't be
 * had here and is not rebuilt: only the members the app calls. Answers come on the main looper after
 * the caller returns. init answers success; login and changeAccount give a local account; pay answers
 * unpaid unless a test has called setPaid(true); logout and the exit dialog answer. It calls the
 * reporter that the app sets on SQApplication where the SDK would: init at app start, afterPermission
 * and mediaRefer at init, eventPurchase after each payment.
 */
public class PluginBelvaZoCore {
    static SQReportInterface reporter;
    static SQMediaReportInterface mediaReporter;
    private static boolean paid;
    private static int initFailures;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private ICloudInterface.DataListener dataListener;

    protected PluginBelvaZoCore() {
    }

    /** A test's own call only: payments from now on succeed, or again don't. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** A test's own call only: the next inits fail. */
    public static void failInits(int count) {
        initFailures = count;
    }

    public static void sendLog(String msg) {
        Log.i("BelvaZoSDK", msg);
    }

    public void init(Context context, String appKey, SQResultListener listener) {
        this.context = context;
        sendLog("init " + appKey);
        if (reporter != null) {
            reporter.afterPermission(context);
        }
        if (mediaReporter != null) {
            sendLog("media refer: " + mediaReporter.mediaRefer());
        }
        main.post(() -> {
            if (initFailures > 0) {
                initFailures--;
                listener.onFailture(-1, "init failed");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("imei", "");
            bundle.putBoolean("is_update", false);
            bundle.putString("update_type", "");
            listener.onSuccess(bundle);
        });
    }

    public void login(Context context, SQResultListener listener) {
        answerAccount(context, listener, false);
    }

    public void changeAccount(Context context, SQResultListener listener) {
        answerAccount(context, listener, true);
    }

    /** The account of this device, or a new one; its user id is kept where the reporter reads it. */
    private void answerAccount(Context context, SQResultListener listener, boolean newAccount) {
        SharedPreferences prefs = context.getSharedPreferences("sq_prefs", Context.MODE_PRIVATE);
        String userid = prefs.getString("userid", "");
        if (newAccount || userid.isEmpty()) {
            userid = String.valueOf(10000000 + new Random().nextInt(90000000));
            prefs.edit().putString("userid", userid).apply();
        }
        Bundle bundle = new Bundle();
        bundle.putString("token", UUID.randomUUID().toString().replace("-", ""));
        bundle.putString("userid", userid);
        bundle.putString("username", "sq" + userid);
        bundle.putString("gid", SDKDataUtils.getGID(context));
        bundle.putString("pid", SDKDataUtils.getPID(context));
        main.post(() -> listener.onSuccess(bundle));
    }

    public void setSwitchAccountListener(SQResultListener listener) {
        // Answers only when the SDK's own float window switches the account; it has none here.
    }

    public void logout(Context context, SQResultListener listener) {
        main.post(() -> listener.onSuccess(new Bundle()));
    }

    public void pay(Context context, String cpOrderId, String productName, String productDesc, String productId,
                    String serverName, String cpExt, String roleId, String roleName, int count, float amountYuan,
                    int coinAmount, SQResultListener listener) {
        boolean success = paid;
        sendLog("pay " + cpOrderId + " " + productName + " " + amountYuan + (success ? " paid" : " unpaid"));
        if (reporter != null) {
            reporter.eventPurchase(new PurchaseReportBean("default", productName, productId, count, "sqpay",
                    "CNY", success, (int) amountYuan, cpOrderId));
        }
        main.post(() -> {
            if (success) {
                listener.onSuccess(new Bundle());
            } else {
                listener.onFailture(-1, "支付未完成");
            }
        });
    }

    public void performFeature(Context context, String param, Object data, SQResultListener listener) {
        sendLog("performFeature " + param + " " + data);
        if (listener != null) {
            main.post(() -> listener.onSuccess(new Bundle()));
        }
    }

    public void showExitDailog(Context context, SQResultListener listener) {
        new AlertDialog.Builder(context).setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> listener.onSuccess(new Bundle()))
                .setNegativeButton("取消", (dialog, which) -> listener.onFailture(0, "取消"))
                .show();
    }

    public SQAppConfig getAppConfig() {
        return new SQAppConfig(SDKDataUtils.getGID(context), SDKDataUtils.getPID(context),
                SDKDataUtils.getRefer(context));
    }

    public void submitRoleInfo(HashMap<String, String> roleInfo) {
        sendLog("submitRoleInfo " + roleInfo);
    }

    public void track(String event, String desc, HashMap<String, String> ext) {
        sendLog("track " + event + " " + desc + " " + ext);
    }

    public void set37DataListener(ICloudInterface.DataListener listener) {
        dataListener = listener;
    }

    /**
     * A message from the game's SDK on the cloud device, asking this one to run a method named as in
     * SDKMethodNameConstant; the answer, with its "code", goes back through the data listener.
     */
    public void send37Data(String data) {
        sendLog("send37Data " + data);
        String method = "";
        try {
            JSONObject json = new JSONObject(data);
            if (json.has("code")) { // an answer, not a request
                return;
            }
            method = json.optString("method");
        } catch (Exception e) {
            sendLog("send37Data: not JSON");
        }
        final String asked = method;
        SQResultListener answer = new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                answer(asked, 1, bundle, null);
            }

            @Override
            public void onFailture(int code, String msg) {
                answer(asked, code, null, msg);
            }
        };
        switch (method) {
            case SDKMethodNameConstant.RequestMethodName.LOGIN$Context_SQResultListener:
                login(context, answer);
                break;
            case SDKMethodNameConstant.RequestMethodName.CHANGE_ACCOUNT$Context_SQResultListener:
                changeAccount(context, answer);
                break;
            case SDKMethodNameConstant.RequestMethodName.LOGOUT$Context_SQResultListener:
                logout(context, answer);
                break;
            default:
                answer.onFailture(-1, "unsupported method");
        }
    }

    private void answer(String method, int code, Bundle bundle, String msg) {
        if (dataListener == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject().put("method", method).put("code", code).putOpt("msg", msg);
            if (bundle != null) {
                JSONObject result = new JSONObject();
                for (String key : bundle.keySet()) {
                    result.put(key, bundle.get(key));
                }
                json.put("data", result);
            }
            dataListener.on37Data(json.toString());
        } catch (Exception e) {
            sendLog("send37Data: " + e);
        }
    }

    public void reportMDev(String ids) {
        sendLog("reportMDev " + ids);
    }

    public Resources getResources(Resources base) {
        return base;
    }

    public ClassLoader getClassLoader(ClassLoader base) {
        return base;
    }

    public void startActivity(Intent intent) {
    }

    public void startActivityForResult(Intent intent, int requestCode) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
