/*
 * Implements the SDK reporting interfaces on top of AppLog. After permissions are granted, it
 * initialises AppLog from manifest meta-data and uploads an activation log when isReport is set.
 * It always starts an OAID lookup whose result goes to BelvaZoCore.reportMDev. A purchase is
 * either reported at once or only after a signed server request decides whether to report it and
 * with what amount. mediaRefer returns the HumeSDK channel only when it consists of two
 * underscore-separated numbers. init() must run first because the purchase and refer paths use the
 * stored context.
 */
package com.belvazo.msdk.api.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;
import com.oaid.IdsBean;
import com.oaid.IdsHelper;
import com.plugin.core.PluginMultiSdkManager;
import com.sdk.net.HttpRequestCallBack;
import com.sdk.net.HttpUtil;
import com.belvazo.msdk.DecodeUtils;
import com.belvazo.msdk.SDKDataUtils;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.PurchaseReportBean;
import com.belvazo.msdk.api.RegisterReportBean;
import com.belvazo.msdk.api.SQMediaReportInterface;
import com.belvazo.msdk.api.SQReportInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk层实现的上报数据逻辑。可供下游渠道，比如联运参考
 *
 */
public class JrttReporter implements SQReportInterface, SQMediaReportInterface {

    private Context context;
    /**
     * Built once when the class loads, from the host PluginMultiSdkManager returns at that moment.
     */
    private static final String URL_INIT_JRTT_PARAM = "https://vt-api." + PluginMultiSdkManager.getInstance().getHost() + "/toutiao/getCbkLimitState";
    /**
     * Overwritten on every purchase check with the current value from SDKDataUtils.getRefer.
     */
    private String refer;

    /**
     * Set from the server's is_callback answer and read only inside that same callback.
     */
    private boolean isUploadPayData = true;

    private final String SQ_PREFS = "sq_prefs";
    private final String USERID = "userid";

    @Override
    public void init(Context context) {
        this.context = context;
        BelvaZoCore.sendLog("JrttReporter init");
    }

    @Override
    public void eventRegister(RegisterReportBean registerReportBean) {

    }

    @Override
    public void afterPermission(Context context) {

        // AppLog setup and the activation upload happen only while reporting is on. The OAID
        // lookup below runs either way.
        if (JrttApplication.isReport) {
            BelvaZoCore.sendLog("isReportInit");
            initJrttSDK(context);
            SQAdEventManager.getInstance(context.getApplicationContext()).uploadActiveLog();

        }
        BelvaZoCore.sendLog("开始获取oaid");
        new IdsHelper().getId(context.getApplicationContext(), new IdsHelper.CallBack() {
            @Override
            public void OnOAIDAvalid(IdsBean idsBean) {
                BelvaZoCore.sendLog("获取到oaid --> " + idsBean);
                BelvaZoCore.getInstance().reportMDev(idsBean.toString());
            }
        });
    }

    private void initJrttSDK(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The stored values carry prefixes that are stripped here; for example, "APPID_123"
            // becomes "123".
            String appId = appInfo.metaData.getString("appId").replace("APPID_", "");
            String channel = appInfo.metaData.getString("channel").replace("CHANNEL_", "");

            Log.e("TeaLog", "appId: " + appId + ", channel: " + channel);

            InitConfig config = new InitConfig(appId, channel);
            config.setUriConfig(0);
            config.setEnablePlay(true);
            config.setAutoStart(true);
            config.setLogger(new ILogger() {
                @Override
                public void log(String msg, Throwable e) {
                    BelvaZoCore.sendLog("ttsdk-->" + msg);
                }
            });
            AppLog.init(context, config);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void eventPurchase(PurchaseReportBean purchaseReportBean) {
        if (JrttApplication.isReport) {
            BelvaZoCore.sendLog("isReporteventPurchase");
            checkUploadPayEvent(purchaseReportBean);
        }

    }

    /**
     * 上报购买事件
     */
    private void checkUploadPayEvent(final PurchaseReportBean purchaseReportBean) {
        BelvaZoCore.sendLog("checkUploadPayEvent");
        try {
            // Falls back to "" when no user id has been saved.
            final String uid = getUserid(context);
            String gid = SDKDataUtils.getGID(context);
            String pid = SDKDataUtils.getPID(context);
            refer = SDKDataUtils.getRefer(context);
            // A refer starting with "sy" is reported immediately with the bean's own price. Any
            // other refer goes through the server check.
            if (refer.startsWith("sy")) {
                // refer以sy开头 直接上报
                BelvaZoCore.sendLog("refer is startwith sy --> " + refer);
                GameReportHelper.onEventPurchase(purchaseReportBean.getProductType(), purchaseReportBean.getProductName(),
                        purchaseReportBean.getProductId(), purchaseReportBean.getCount(), purchaseReportBean.getChannel(),
                        purchaseReportBean.getCurrency(), purchaseReportBean.isSuccess(), purchaseReportBean.getPrice());
            } else {// 根据refer对应的cid请求服务器 看是否需要屏蔽本次上报
                // The cid is the third underscore-separated part; for example, "a_b_c" gives "c".
                // A refer with fewer than three parts, or a null refer, throws here. The outer
                // catch logs it and nothing is reported.
                String cid = refer.split("_")[2];
                // The timestamp is in whole seconds since the epoch.
                String time = System.currentTimeMillis() / 1000 + "";
                String amount = "" + purchaseReportBean.getPrice();
                String is_success = purchaseReportBean.isSuccess() ? "1" : "0";

                // 拼装加密原串参数
                // cid=cidgid=gidpid=pidrefer=refertime=timeuid=uid秘钥
                String sign_params = "cid=" + cid + "gid=" + gid + "pid=" + pid + "refer=" + refer + "time=" + time + "uid=" + uid;
                String sign_string = sign_params + "YOUR_SIGN_KEY";

                Map params = new HashMap();
                String sign = DecodeUtils.Md5(sign_string);
                // 日志中不输出秘钥
                BelvaZoCore.sendLog("JRTT before signed: " + sign_params);
                BelvaZoCore.sendLog("JRTT after signed: " + sign);
                params.put("gid", gid);
                params.put("pid", pid);
                params.put("refer", refer);
                params.put("uid", uid);
                params.put("cid", cid);
                params.put("sign", sign);
                params.put("time", time);
                params.put("amount", amount);
                params.put("is_success", is_success);
                params.put("moid", purchaseReportBean.getOrderId());
                BelvaZoCore.sendLog("request: > " + URL_INIT_JRTT_PARAM + "\n    " + params.toString());
                // The response arrives asynchronously, so this method returns before any purchase
                // is reported.
                HttpUtil.getInstance(context).get(URL_INIT_JRTT_PARAM, params, new HttpRequestCallBack() {

                    @Override
                    public void onRequestSuccess(String response) {
                        try {
                            BelvaZoCore.sendLog("response: > " + URL_INIT_JRTT_PARAM + "\n   " + DecodeUtils.encodingtoStr(response));
                            JSONObject object = new JSONObject(response);
                            int state = object.getInt("state");
                            // A purchase is reported only when state is 1 and data.is_callback is
                            // 1, and then with the server's amount in place of the bean's price.
                            // optInt yields 0 for a missing field, so a missing is_callback means
                            // no report. JSON errors are logged and dropped.
                            if (state == 1) {
                                JSONObject data = object.getJSONObject("data");
                                int is_callback = data.optInt("is_callback");
                                int realAmount = data.optInt("amount");
                                isUploadPayData = is_callback == 1;
                                if (isUploadPayData) {
                                    GameReportHelper.onEventPurchase(purchaseReportBean.getProductType(), purchaseReportBean.getProductName(),
                                            purchaseReportBean.getProductId(), purchaseReportBean.getCount(), purchaseReportBean.getChannel(), purchaseReportBean.getCurrency(), purchaseReportBean.isSuccess(), realAmount);
                                }
                            } else {
                                BelvaZoCore.sendLog("请求失败！state != 1");
                            }
                        } catch (JSONException e) {
                            BelvaZoCore.sendLog("解析数据失败");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestError(String errorMsg) {
                        BelvaZoCore.sendLog("请求失败！ errorMsg = " + errorMsg);
                    }
                });
            }
        } catch (Exception e) {
            BelvaZoCore.sendLog("请求控制参数出错！");
            e.printStackTrace();
        }
    }

    /**
     * 用户id
     */
    public String getUserid(Context context) {
        // Returns "" when nothing is stored under the userid key in sq_prefs.
        return context.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE).getString(USERID, "");
    }

    /**
     * 请求媒体的refer xxx_xxx格式
     */
    @Override
    public String mediaRefer() {
        // Returns "" until init() has stored a context.
        if (context == null) {
            BelvaZoCore.sendLog("测试获取到头条渠道号传入的context为null");
            return "";
        }
        String mediaRefer = HumeSDK.getChannel(context);
        BelvaZoCore.sendLog("获取到头条渠道号： " + mediaRefer + " version:" +  HumeSDK.getVersion());
        try {
            if (TextUtils.isEmpty(mediaRefer)) {
                BelvaZoCore.sendLog("mediaRefer: 从渠道获取渠道号为空");
                return "";
            }
            // For example, "123_456" is returned as is. "123" and "1_2_3" fail the two-part check,
            // and "123_abc" fails Long.parseLong and is caught; all three give "".
            String[] mediaSplit = mediaRefer.split("_");
            if (mediaSplit.length != 2) {
                //渠道号不符合要求
                BelvaZoCore.sendLog("mediaRefer: 从渠道获取渠道号有误，不是xxx_xxx格式");
                return "";
            }
            // 这里分割一下解析是防止不是long类型 会在catch捕获到不给上报以及用户展示
            for (String value : mediaSplit) {
                Long.parseLong(value);
            }
            return mediaRefer;
        } catch (Exception e) {
            BelvaZoCore.sendLog("mediaRefer: 从渠道获取渠道号有误，解析出错");
            e.printStackTrace();
        }
        return "";

    }
}
