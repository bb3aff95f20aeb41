/*
 * This launcher screen reads game settings from Enviroment, asks for privacy consent once, then
 * hands off to PlayActivity and closes itself. After consent, start may first load local and outer
 * IP addresses, then posts a message to a main-looper handler. The handler builds a GameInfo and
 * Params, and startGame adds a JSON string of channel, OAID and IP data before launching. The IP
 * fields are written in the loader callback before the message is sent and read later in the
 * handler. Static helpers resolve mipmap ids, compute an MD5 hex string and read the Android ID.
 */
package com.sybedor.game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.sybedor.game.hume.HumeUtils;
import com.sybedor.game.oaid.OaidHelper;
import com.sybedor.game.utils.IpUtils;
import com.sybedor.game.utils.SharedUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;

import kp.cloud.game.GameInfo;
import kp.cloud.game.Params;
import kp.cloud.game.activity.PlayActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class EmptyStartGameActivity extends BaseActivity {

    private static final String TAG = "EmptyStartGameActivity";

    private String mCorpKey;

    /**
     * The handler is bound to the main looper, so startGame runs on the UI thread whatever thread
     * the IP callback uses. Message contents are ignored, and any message launches the game.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            startGame(createGameInfo(), new Params());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An instance that is not the root of its task finishes without showing anything, so only
        // a task-root instance goes on to launch.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        setContentView(R.layout.kp_activity_empty_start_game);

        setOrientation();

        // Enviroment.init must have run before this point; otherwise getInstance returns null and
        // this line throws.
        mCorpKey = Enviroment.getInstance().getmCorpKey();

        // getMipmapResId gives 0 when no mipmap named ic_game_bg exists, and the background is
        // then left as it is.
        int res = getMipmapResId(this, "ic_game_bg");
        if (res > 0) {
            View contentView = findViewById(R.id.layout);
            contentView.setBackgroundResource(res);
        }

        // The consent flag lives in SharedUtils, so once it is set, later launches go straight to
        // start.
        if (!SharedUtils.isAgree(getApplicationContext())) {
            int gameOrientation = Enviroment.getInstance().getGameOrientation();
            PrivacyDialog privacyDialog = new PrivacyDialog(this, gameOrientation);
            privacyDialog.setCallback(new PrivacyDialog.OnLoginListener() {
                @Override
                public void onAgree() {
                    SharedUtils.setAgreeFlag(getApplicationContext());
                    // 同意
                    start();
                }

                // Declining only finishes the activity and saves no flag, so the dialog appears
                // again on the next launch.
                @Override
                public void onDisagree() {
                    // 不同意
                    finish();
                }
            });
            privacyDialog.show();

        } else {

            start();
        }

    }

    private void start() {

        // With IP mock on, launch waits for IpUtils to report both addresses; otherwise both
        // fields stay null and addVmsMockInfo leaves them out.
        if (BuildConfig.enableNetIpMock) {
            IpUtils.loadOutNetIp((local, outNet) -> {
                this.mLoclIp = local;
                this.mOutNetIp = outNet;
                mHandler.sendEmptyMessage(0);
            });

        } else {
            mHandler.sendEmptyMessage(0);
        }
    }

    private void setOrientation() {
        int gameOrientation = Enviroment.getInstance().getGameOrientation();
        // A GAME_ORIENTATION of 0 forces landscape and 1 forces portrait; any other value leaves
        // the orientation untouched.
        if (gameOrientation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (gameOrientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void startGame(GameInfo game, Params params) {

        // skipCheckLocalPackage is true only when appSignPkg equals 1.
        params.put("skipCheckLocalPackage", BuildConfig.appSignPkg == 1);
        params.put("gameOrientation", Enviroment.getInstance().getGameOrientation());
        // For example, appVersionName "1.1.3.12.10" becomes "v1.1.3.12.10".
        params.put("miniAppVersion", "v" + BuildConfig.appVersionName);

        addVmsMockInfo(params);

        Intent intent = new Intent(EmptyStartGameActivity.this,
                PlayActivity.class);
        intent.putExtra("extra.corpid", mCorpKey);
        intent.putExtra("extra.game", game);
        intent.putExtra("extra.params", params);
        startActivity(intent);
        // Finishing after startActivity removes this screen from the back stack, so pressing back
        // from the game does not return here.
        finish();
    }

    private String mOutNetIp;
    private String mLoclIp;

    /**
     * Builds one flat JSON object from three sources, each in its own try block, so a failure in
     * one drops only that part. The result, which may be "{}", is always stored in params as a
     * string.
     */
    private void addVmsMockInfo(Params params) {
        JSONObject jObject = new JSONObject();
        try {

            // hume
            String channel = HumeUtils.getChannel(this);
            // Catching NoClassDefFoundError lets builds without the hume classes still launch.
            if (channel != null) {
                jObject.put("humeChannel", channel);
            }
        } catch (NoClassDefFoundError | JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        try {

            // oaid
            String oaid = OaidHelper.get();


            if (oaid != null) {
                // The OAID result is parsed as a JSON object and its top-level keys are copied
                // unchanged into jObject; a key named humeChannel would overwrite the value set
                // above.
                JSONObject oaidJsonObj = new JSONObject(oaid);
                Iterator<String> it = oaidJsonObj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    jObject.put(key, oaidJsonObj.get(key));
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        try {

            // ip --
            if (mOutNetIp != null) {
                // The outer address is stored under outNetIp and the local one under ipAddress.
                jObject.put("outNetIp", mOutNetIp);
            }
            if (mLoclIp != null) {
                jObject.put("ipAddress", mLoclIp);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        params.put("vmsMockInfo", jObject.toString());

        // When enabled, the same string is also saved through SharedUtils.
        if (BuildConfig.enableSaveLocalMock) {
            SharedUtils.saveMockInfo(getApplicationContext(), jObject.toString());
        }
    }


    /**
     * The game id, package and name come from manifest meta-data via Enviroment, and downloadType
     * is fixed at "1".
     */
    private GameInfo createGameInfo() {
        GameInfo newGameInfo = new GameInfo();
        newGameInfo.gid = Enviroment.getInstance().getmGameGId();
        newGameInfo.pkgName = Enviroment.getInstance().getmGamePkgName();
        newGameInfo.name = Enviroment.getInstance().getmGameName();
        newGameInfo.downloadType = "1";

        int res = getMipmapResId(this, "ic_game_bg");
        if (res > 0) {
            newGameInfo.gameLoadingCover = res;
        }

        // TODO：根据工程设置，下面是具体的值------ 1 KP  2 BD
        if (BuildConfig.passVersion == 1) {
            // This branch is reached only when passVersion is 1; the BuildConfig value 0x0c, which
            // is 12, falls through to DEFAULT.
            newGameInfo.useSDK = GameInfo.SdkType.KP;
        } else if (BuildConfig.passVersion == 2) {
            newGameInfo.useSDK = GameInfo.SdkType.BD;
        } else {
            newGameInfo.useSDK = GameInfo.SdkType.DEFAULT;
        }

        return newGameInfo;
    }

    /**
     * 读取mipmap下图片
     *
     * @param context 上下文
     * @param name    图片名字
     * @return int 返回R.id.xxxx
     */
    public static int getMipmapResId(Context context, String name) {
        try {
            // getIdentifier yields 0 for an unknown name, and the catch also maps exceptions to 0,
            // so callers test for a value above 0.
            return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return 0;
        }
    }


    public static String getMd5Value(String usersign, String corpkey, String timeInMillis, String signKey) {
        // The fields are joined with no separators; for example, corpkey "a", ts "1", usersign "u"
        // and signKey "k" give "corpkey=ats=1usersign=uk".
        String sourceTxt = "corpkey=" + corpkey + "ts=" + timeInMillis + "usersign=" + usersign + signKey;
        try {
            //获取信息摘要 - 参数字典排序后字符串

            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            //输入的字符串转换成字节数组
            byte[] input = sourceTxt.getBytes(StandardCharsets.UTF_8);
            //inputByteArray是输入字符串转换得到的字节数组
            mdInst.update(input);
            //转换并返回结果，也是字节数组，包含16个元素
            byte[] md = mdInst.digest();
            //字符数组转换成字符串返回
            StringBuilder value = new StringBuilder();
            for (byte b : md) {
                // Masking with 0xff maps negative bytes to 0..255, and values below 16 get a
                // leading zero, so each of the 16 bytes yields two hex digits for 32 characters in
                // total.
                int i = b & 0xff;
                if (i < 0x10) {
                    value.append('0');
                }
                value.append(Integer.toHexString(i));
            }
            return value.toString();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // On failure the method returns an empty string, not null.
            return "";
        }
    }


    private static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // A fixed fallback id is returned when the lookup throws.
            return "123456";
        }
    }

}
