/*
 * Routes login results, game events and lifecycle calls into the ad-reporting path, all gated by
 * the shared JrttApplication.isReport flag. One instance comes from getInstance(), and init() must
 * run first because the login wrapper and onResume/onPause use the context it stores. Login,
 * account-change and switch-account listeners are wrapped so that a success also uploads a
 * register log. performFeature turns a fixed set of event names into upload payloads and passes
 * most calls on to the base class.
 */
package com.belvazo.msdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bytedance.applog.AppLog;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.sdk.JrttApplication;
import com.belvazo.msdk.api.sdk.SQAdEventManager;

import org.json.JSONObject;

public class BelvaZoCore extends PluginBelvaZoCore {

    /**
     * Volatile, so the double-checked locking in getInstance() never publishes a half-built
     * instance.
     */
    private volatile static BelvaZoCore instance;

    /**
     * Only init() sets this, and it stays null until then.
     */
    private Context context;

    private BelvaZoCore() {

    }

    @Override
    public void init(Context context, String appId, SQResultListener sqResultListener) {
        super.init(context, appId, sqResultListener);
        this.context = context;
    }


    /**
     * 单例
     */
    public static BelvaZoCore getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (BelvaZoCore.class) {
                if (instance == null) {
                    instance = new BelvaZoCore();
                }
            }
        }
        return instance;
    }

    @Override
    public void login(Context context, SQResultListener sqResultListener) {
        super.login(context, getLoginListenerWrapper(sqResultListener));
    }

    @Override
    public void changeAccount(Context context, SQResultListener sqResultListener) {
        super.changeAccount(context, getLoginListenerWrapper(sqResultListener));
    }

    @Override
    public void setSwitchAccountListener(SQResultListener sqResultListener) {
        super.setSwitchAccountListener(getLoginListenerWrapper(sqResultListener));
    }

    private SQResultListener getLoginListenerWrapper(SQResultListener sqResultListener) {

        return new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                // The caller is always notified before the register upload, and failures pass
                // straight through without any upload.
                sqResultListener.onSuccess(bundle);
                if (JrttApplication.isReport) {
                    // This uses the context stored by init(), not the one passed to login().
                    SQAdEventManager.getInstance(context).uploadRegisterLog();
                }
            }

            @Override
            public void onFailture(int result, String msg) {
                sqResultListener.onFailture(result, msg);
            }
        };
    }

    /**
     * 通用的特殊功能调用
     *
     * @param context
     * @param param
     * @param data
     */
    @Override
    public void performFeature(Context context, String param, Object data, SQResultListener sqResultListener) {
        sendLog("通用扩展接口");
        sendLog("数据相关：" + param + "-" + data);
        switch (param) {
            case "gameBehavior":
                try {
                    // Bundle.getInt returns 0 for a missing key, so only an explicit 1 enables
                    // reporting. Missing meta-data or bad JSON is swallowed by the catch below.
                    int flag = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                            .metaData.getInt("reportGameBehavior");
                    sendLog("reportGameBehavior: " + flag);
                    if (flag == 1) {
                        // data must be a JSON string such as {"event": "...", "params": {...}}.
                        // This branch never calls super.performFeature.
                        JSONObject jsonObject = new JSONObject((String) data);
                        String event = jsonObject.getString("event");
                        JSONObject eventData = jsonObject.getJSONObject("params");
                        boolean isSpecialEvent = checkSpecialGameEvent(event);
                        if (isSpecialEvent && JrttApplication.isReport) {
                            SQAdEventManager.getInstance(context).uploadEventLog(event, eventData);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // A listed event is uploaded and then still handed to the base class. Any other
                // name goes only to the base class.
                if (checkSpecialGameEvent(param) && JrttApplication.isReport) {
                    try {
                        // For example, "37action_soldier" with data "5" becomes {"num":5}.
                        SQAdEventManager.getInstance(context).uploadEventLog(param, new JSONObject(getData(param, data)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                super.performFeature(context, param, data, sqResultListener);
                break;
        }
    }

    /**
     * 检测上传游戏事件
     */
    private boolean checkSpecialGameEvent(String event) {
        boolean isSpecialEvent = false;
        switch (event) {
            case "37action_fort":
            case "37action_barrack":
            case "37action_chapter":
            case "37action_soldier":
            case "37action_kill":
            case "37action_monster":
                isSpecialEvent = true;
                break;
        }
        return isSpecialEvent;
    }

    /**
     * Non-String or non-integer data is caught here and returns "{}", so the upload still goes out
     * with an empty object. An unlisted event also yields "{}".
     */
    private String getData(String event, Object data) {
        JSONObject jsonObject = new JSONObject();
        try {
            switch (event) {
                case "37action_fort": // 城池升级
                    // {"level": xxx}
                    jsonObject.put("level", Integer.parseInt((String) data));
                    break;
                case "37action_barrack": // 科技升级
                    // {"level": xxx}
                    jsonObject.put("level", Integer.parseInt((String) data));
                    break;
                case "37action_chapter": // 进入章节
                    // {"level": xxx}
                    jsonObject.put("level", Integer.parseInt((String) data));
                    break;
                case "37action_soldier": // 招募士兵
                    // {"num": xxx}
                    jsonObject.put("num", Integer.parseInt((String) data));
                    break;
                case "37action_kill": // 击杀野怪
                    // {"num": xxx}
                    jsonObject.put("num", Integer.parseInt((String) data));
                    break;
                case "37action_monster": // 跳过野怪
                    // {"level": xxx}
                    jsonObject.put("level", Integer.parseInt((String) data));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is skipped until init() has stored a context.
        if (context != null) {
            if (JrttApplication.isReport) {
                AppLog.onResume(context);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (context != null) {
            if (JrttApplication.isReport) {
                AppLog.onPause(context);
            }
        }
    }
}
