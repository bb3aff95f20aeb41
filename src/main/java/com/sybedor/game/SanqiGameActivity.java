/*
 * Play activity that starts BelvaZo SDK init before its superclass is created and holds
 * onCreateFinished back until that init succeeds. In onCreate it reads the corp key and builds the
 * game info and params, putting them on the intent as extras before super.onCreate runs. SDK data
 * goes out through on37Data and sendSuccessMessage to the "thirdMsgSend" DataBus channel. Incoming
 * "thirdMsgReceived" strings go to SanqiMessageReceiver, which passes them back to the SDK.
 * Lifecycle, permission, activity-result and new-intent callbacks are forwarded to BelvaZoCore
 * after super, and resources and the class loader are obtained through it.
 */
package com.sybedor.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.sybedor.game.hume.HumeUtils;
import com.sybedor.game.oaid.OaidHelper;
import kp.cloud.game.utils.Logger;
import com.sybedor.game.utils.SharedUtils;
import kp.cloud.game.utils.StringUtil;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.tool.ICloudInterface;

import java.util.Iterator;

import kp.cloud.game.GameInfo;
import kp.cloud.game.Params;
import kp.cloud.game.activity.PlayActivity;
import kp.cloud.game.databus.DataBus;

import renranex.game.kit.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Play activity that holds back the rest of startup until the BelvaZo SDK has initialised.
 */
public class SanqiGameActivity extends PlayActivity {

    public static final String TAG = "SanqiGameActivity";

    /**
     * Static and set only in the init success callback. Because onDestroy ends the process, it
     * starts as false again on the next launch.
     */
    public static boolean mSQInited = false;
    private String mCorpKey;
    private SanqiMessageReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Init is started before super.onCreate, so its success callback can arrive before or
        // after the play screen exists.
        initSanqi();
        mCorpKey = Enviroment.getInstance().getmCorpKey();
        initParams();
        super.onCreate(savedInstanceState);
        mReceiver = new SanqiMessageReceiver();
        // observeForever is not tied to a lifecycle, which is why onDestroy has to remove this
        // observer.
        DataBus.get().with("thirdMsgReceived", String.class).observeForever(mReceiver);
    }


    @Override
    protected void onCreateFinished() {
        // Does nothing until init has succeeded and the play screen is set up; whichever comes
        // last calls this again.
        if (!mSQInited || mViewHelper == null) {
            return;
        }
        super.onCreateFinished();
    }

    public void initSanqi() {
        try {
            // Reporting failures are swallowed so they can never stop the SDK init.
            EventReporter.sendEvent("THIRDSDK_INIT_START");
        } catch (Exception e) {
        }
        BelvaZoCore.getInstance().init(this, "YOUR_SQ_APP_KEY", new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                Logger.info(TAG, "SqSDK init success");
                Logger.info(TAG, "imei：" + bundle.getString("imei") + ",isUpdateType:" + bundle.getBoolean("is_update") + ",," + bundle.getString("update_type"));
                // The flag must be set before the onCreateFinished call below, or that call would
                // return early.
                mSQInited = true;
                // Stores the agreement on the first successful init. SanqiGameApplication checks
                // it on later launches before starting Bugly and reading the OAID.
                if (!SharedUtils.isAgree(getApplicationContext())) {
                    SharedUtils.setAgreeFlag(getApplicationContext());
                }
                try {
                    EventReporter.sendEvent("THIRDSDK_INIT_OK");
                } catch (Exception e) {
                }
                // Goes on to the superclass only if mViewHelper is already set; otherwise the
                // later call that follows view setup does it.
                onCreateFinished();
            }

            @Override
            public void onFailture(int code, String msg) {
                Logger.info(TAG, "SqSDK init fail");
                try {
                    EventReporter.sendEvent("THIRDSDK_INIT_ERROR");
                } catch (Exception e) {
                }
                //游戏因为init失败，无法进入游戏了
                AlertDialog.Builder builder = new AlertDialog.Builder(SanqiGameActivity.this);//创建对话框
                builder.setMessage("初始化失败, 您需要重试吗？");
                // Retry runs initSanqi again, which also registers the data listener again.
                builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {//创建积极的按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//点击按钮的事件

                        initSanqi();
                    }
                });
                builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the activity without entering the game.
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();//显示对话框
            }
        });

        // Each string the SDK pushes is wrapped and posted to the DataBus by sendSuccessMessage.
        BelvaZoCore.getInstance().set37DataListener(new ICloudInterface.DataListener() {
            @Override
            public void on37Data(String data) {
                Logger.info(TAG, "===received:" + data);
                sendSuccessMessage(SanqiGameActivity.this, data);
            }
        });
    }

    /**
     * Parses msg as JSON and sets its "action" to the receiver's constant, replacing any existing
     * action. For example, {"a":1} becomes {"a":1,"action":"sq_sdk_msg"}. If msg is not valid
     * JSON, json stays null and nothing is posted.
     */
    private void sendSuccessMessage(Context context, String msg) {
        JSONObject json = null;
        try {
            json = new JSONObject(msg);
            json.put("action", SanqiMessageReceiver.Action_SanqiMsg);
        } catch (Exception e) {
        }
        if (json != null) {
            Logger.info(TAG, "send msg : " + json);
            DataBus.get().<String>with("thirdMsgSend", String.class).setValue(json.toString());
        }
    }


    private void setOrientation() {
        // 0 asks for landscape and 1 for portrait; any other value leaves the requested
        // orientation unchanged.
        int orientation = Enviroment.getInstance().getGameOrientation();
        if (orientation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void initParams() {
        GameInfo game = createGameInfo();
        Params params = new Params();
        // Local package checking is skipped only when BuildConfig.appSignPkg equals 1.
        params.put("skipCheckLocalPackage", BuildConfig.appSignPkg == 1);
        params.put("gameOrientation", Enviroment.getInstance().getGameOrientation());
        params.put("miniAppVersion", "v1.1.3.12.10");
        addVmsMockInfo(params);
        // All three extras are written onto the activity's own intent before super.onCreate runs.
        getIntent().putExtra("extra.corpid", mCorpKey);
        getIntent().putExtra("extra.game", game);
        getIntent().putExtra("extra.params", params);
    }

    /**
     * Builds one JSON string from the channel and the OAID fields. For example, channel "c" and
     * OAID {"oaid":"x"} give {"humeChannel":"c","oaid":"x"}, and with neither present the value is
     * "{}".
     */
    private void addVmsMockInfo(Params params) {
        JSONObject json = new JSONObject();
        try {
            String channel = HumeUtils.getChannel(this);
            if (channel != null) {
                json.put("humeChannel", channel);
            }
        } catch (NoClassDefFoundError | JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        try {
            String oaidJson = OaidHelper.get();
            if (oaidJson != null) {
                JSONObject oaidJsonObj = new JSONObject(oaidJson);
                Iterator<String> keys = oaidJsonObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Copies every OAID key, so an OAID key named "humeChannel" would overwrite
                    // the channel. A failure partway keeps the keys copied so far.
                    json.put(key, oaidJsonObj.get(key));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        params.put("vmsMockInfo", json.toString());
    }

    private GameInfo createGameInfo() {
        GameInfo game = new GameInfo();
        game.gid = Enviroment.getInstance().getmGameGId();//游戏id
        game.pkgName = Enviroment.getInstance().getmGamePkgName();//包名
        game.name = Enviroment.getInstance().getmGameName();//游戏名称
        // This goes through the overridden getResources, so the string is looked up in the
        // resources the SDK returns.
        String downloadUrl = getResources().getString(R.string.minigame_download_full_apk_url);
        Logger.info("test", "===downloadUrl：" + downloadUrl);
        // An empty string leaves downloadUrl unset instead of storing "".
        if (!StringUtil.isEmpty(downloadUrl)) {
            game.downloadUrl = downloadUrl;//游戏下载地址
        }
        game.downloadType = "1";//游戏下载类型
        int resIconId = getMipmapResId(this, "ic_game_bg");
        // getIdentifier returns 0 when no such mipmap exists, so the cover is set only for a real
        // resource.
        if (resIconId > 0) {
            game.gameLoadingCover = resIconId;
        }
        // passVersion 1 selects KP, 2 selects BD, and any other value falls back to DEFAULT.
        switch (BuildConfig.passVersion) {
            case 1: {
                game.useSDK = GameInfo.SdkType.KP;
                break;
            }
            case 2: {
                game.useSDK = GameInfo.SdkType.BD;
                break;
            }
            default:
                game.useSDK = GameInfo.SdkType.DEFAULT;
        }
        return game;
    }

    /**
     * 根据资源名称获取资源ID
     */
    public static int getMipmapResId(Context context, String mipmapName) {
        // Returns 0 both when the name is not found and when the lookup throws.
        int resId = 0;
        try {
            resId = context.getResources().getIdentifier(
                    mipmapName,
                    "mipmap",
                    context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BelvaZoCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public Resources getResources() {
        // The SDK receives the base resources and decides which Resources the activity actually
        // uses.
        return BelvaZoCore.getInstance().getResources(super.getResources());
    }

    @Override
    public ClassLoader getClassLoader() {
        return BelvaZoCore.getInstance().getClassLoader(super.getClassLoader());
    }

    @Override
    public void startActivity(Intent intent) {
        // The SDK is notified first, and then the normal launch still happens through super.
        BelvaZoCore.getInstance().startActivity(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        BelvaZoCore.getInstance().startActivityForResult(intent, requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onStart() {
        super.onStart();
        BelvaZoCore.getInstance().onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        BelvaZoCore.getInstance().onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        BelvaZoCore.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        BelvaZoCore.getInstance().onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        BelvaZoCore.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        // The observer is removed and the SDK destroyed before System.exit(0) ends the whole
        // process, which also clears static state such as mSQInited.
        super.onDestroy();
        if (mReceiver != null) {
            DataBus.get().<String>with("thirdMsgReceived", String.class).removeObserver(mReceiver);
        }
        BelvaZoCore.getInstance().onDestroy();
        System.exit(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BelvaZoCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BelvaZoCore.getInstance().onNewIntent(intent);
    }
}
