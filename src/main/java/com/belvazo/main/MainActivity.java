/*
 * Demo screen that drives the BelvaZoCore singleton. onCreate binds the layout's buttons to this
 * activity, starts SDK init with the app key and registers a switch-account listener. onClick then
 * fires one SDK call per button, using fixed sample data. Results come back through
 * SQResultListener callbacks: the onSuccess bundle or the onFailture message is shown as a toast.
 * The back key opens the SDK exit dialog, which finishes the activity only on success.
 */
package com.belvazo.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.sdk.jrtt.R;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.SQAppConfig;
import com.belvazo.msdk.api.SQResultListener;

import java.util.HashMap;

/**
 * Hosts the SDK. Every lifecycle hook, activity result, new intent and permission result calls
 * super first and then forwards to BelvaZoCore. Resource lookup, class loading and activity starts
 * are also routed through BelvaZoCore.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Handed to init in onCreate, so each onCreate starts SDK initialisation with this key.
     */
    private String appkey = "YOUR_APP_KEY";

    /**
     * Set to true only inside the init success callback.
     */
    private boolean isInitSuccess = false;

    /**
     * Holds the latest getAppConfig result and is refreshed on every press of the config button.
     */
    private SQAppConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below. Otherwise they return null
        // and setOnClickListener throws.
        setContentView(R.layout.sy37_demo_main);
        // All these buttons share this activity as their listener; onClick tells them apart by
        // view id.
        findViewById(R.id.loginBtn).setOnClickListener(this);
        findViewById(R.id.changeAccountBtn).setOnClickListener(this);
        findViewById(R.id.payBtn).setOnClickListener(this);
        findViewById(R.id.submitDataBtn).setOnClickListener(this);
        findViewById(R.id.submitStatisticsInfo).setOnClickListener(this);
        findViewById(R.id.logoutBtn).setOnClickListener(this);
        findViewById(R.id.getappconfigBtn).setOnClickListener(this);
        findViewById(R.id.action_fort).setOnClickListener(this);
        findViewById(R.id.action_chapter).setOnClickListener(this);
        findViewById(R.id.action_barrack).setOnClickListener(this);
        findViewById(R.id.action_soldier).setOnClickListener(this);
        findViewById(R.id.action_kill).setOnClickListener(this);
        findViewById(R.id.action_monster).setOnClickListener(this);

        //初始化
        BelvaZoCore.getInstance().init(MainActivity.this, appkey, new SQResultListener() {

            // Called once init succeeds; it only flips isInitSuccess and shows a toast.
            @Override
            public void onSuccess(Bundle bundle) {
                isInitSuccess = true;
                Toast.makeText(MainActivity.this, "初始化完成", Toast.LENGTH_SHORT).show();
            }
            // code and msg are ignored here; only a fixed failure toast is shown.
            @Override
            public void onFailture(int code, String msg) {
                Toast.makeText(MainActivity.this, "初始化失败", Toast.LENGTH_SHORT).show();
            }
        });
        // Handles account switches the SDK starts itself, which the toast labels as coming from
        // the floating window. The changeAccountBtn path passes its own, separate listener.
        BelvaZoCore.getInstance().setSwitchAccountListener(new SQResultListener() {

            @Override
            public void onSuccess(Bundle bundle) {
                // Bundle.getString returns null for an absent key, so a missing field shows as the
                // text null instead of throwing.
                Toast.makeText(MainActivity.this, "悬浮窗切换账号成功:\n token:"+bundle.getString("token")+"\n userid:"+bundle.getString("userid")+"\n username:"+bundle.getString("username")+"\n gid:"+bundle.getString("gid")+"\n pid:"+bundle.getString("pid"), Toast.LENGTH_LONG).show();
            }

            // The failure message goes to standard output and to a toast.
            @Override
            public void onFailture(int code, String msg) {
                System.out.println(msg);
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        BelvaZoCore.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BelvaZoCore.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        BelvaZoCore.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BelvaZoCore.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BelvaZoCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BelvaZoCore.getInstance().onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        // Cases compare against R.id constants; an id with no case falls to default and does
        // nothing.
        switch (v.getId()) {
            case R.id.loginBtn:
                // The login result arrives through the listener rather than as a return value; the
                // success bundle carries token, userid, username, gid and pid.
                BelvaZoCore.getInstance().login(MainActivity.this, new SQResultListener() {

                    @Override
                    public void onSuccess(Bundle bundle) {
                        // 登陆成功
                        Toast.makeText(MainActivity.this,"登陆成功:\n token:"+bundle.getString("token")+"\n userid:"+bundle.getString("userid")+"\n username:"+bundle.getString("username")+"\n gid:"+bundle.getString("gid")+"\n pid:"+bundle.getString("pid"), Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onFailture(int code, String msg) {
                        System.out.println(msg);
                        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case R.id.changeAccountBtn:
                // Passes a listener used only for this explicit request; its toast labels the
                // switch as user-initiated, unlike the listener set in onCreate.
                BelvaZoCore.getInstance().changeAccount(MainActivity.this, new SQResultListener() {

                    @Override
                    public void onSuccess(Bundle bundle) {
                        Toast.makeText(MainActivity.this, "主动切换账号成功:\n token:"+bundle.getString("token")+"\n userid:"+bundle.getString("userid")+"\n username:"+bundle.getString("username")+"\n gid:"+bundle.getString("gid")+"\n pid:"+bundle.getString("pid"), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailture(int code, String msg) {
                        System.out.println(msg);
                        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case R.id.payBtn:
                /**
                 * CP订单号
                 */
                String mCpOrderId = "2011213";
                /**
                 * 商品名称
                 */
                String mProductName = "一堆金币";
                /**
                 * 商品描述
                 */
                String mProductDes = "金币";
                /**
                 * 商品ID
                 */
                String mProductId = "S001";
                /**
                 * 角色所在区服名称
                 */
                String mServerName = "铁马金戈";
                /**
                 * CP扩展字段
                 */
                String mCpExt = "CP扩展字段";
                /**
                 * 角色ID
                 */
                String mDefault = "RID0001";
                /**
                 * 角色名称
                 */
                String mRoleName ="路人甲";
                /**
                 * 数量
                 */
                int mProductNum = 1;
                /**
                 * 人民币(元)
                 */
                float mAmount = 10;
                /**
                 * 小号币(游戏币)
                 */
                int mXhAmount = 10;
                /**
                 * 充值
                 */
                BelvaZoCore.getInstance().pay(MainActivity.this, mCpOrderId, mProductName, mProductDes, mProductId, mServerName,mCpExt,mDefault,mRoleName,mProductNum,mAmount,mXhAmount, new SQResultListener() {

                    // onSuccess only confirms that the payment request was launched; the toast
                    // states that the server decides the outcome.
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // 发起充值请求
                        Toast.makeText(MainActivity.this, "成功发起充值请求(充值结果以服务端为准)", Toast.LENGTH_LONG).show();
                    }

                    // Only msg is shown; the numeric code is not used.
                    @Override
                    public void onFailture(int code, String msg) {
                        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case R.id.getappconfigBtn:
                // The result is dereferenced on the next line with no null check, so getAppConfig
                // must return a config here.
                config = BelvaZoCore.getInstance().getAppConfig();
                Toast.makeText(MainActivity.this, "gid:"+config.getGameid()+" \npid:"+config.getPartner()+"\nrefer:"+config.getRefer(), Toast.LENGTH_LONG).show();
                break;
            case R.id.submitDataBtn:
            	// Every value, including level, balance and VIP level, is a String, because the
            	// map is HashMap<String, String>.
            	HashMap<String, String> roleExtData = new HashMap<String, String>();
            	roleExtData.put("serverId", "yourServerId");//服id
            	roleExtData.put("serverName", "yourServerName");//服名
            	roleExtData.put("roleId", "yourRoleId");//角色id
            	roleExtData.put("roleName", "yourRoleName");//角色名
            	roleExtData.put("roleLevel", "yourRoleLevel");//角色等级
            	roleExtData.put("balance", "yourBalance");//用户余额
            	roleExtData.put("partyName", "yourPartyName");//工会/帮派
            	roleExtData.put("vipLevel", "yourVipLevel");//vip等级(角色VIP等级)

            	// The map is passed with no listener, so this screen gets no success or failure
            	// signal for it.
            	BelvaZoCore.getInstance().submitRoleInfo(roleExtData);
            	break;
            case R.id.logoutBtn:
                // this is passed as the Context, the same object as MainActivity.this used in the
                // other cases.
                BelvaZoCore.getInstance().logout(this, new SQResultListener() {

                    @Override
                    public void onSuccess(Bundle bundle) {
                        // 登出成功
                        Toast.makeText(MainActivity.this, "登出完成，请处理游戏逻辑(例如清理资源、退出游戏等)", Toast.LENGTH_LONG).show();
                        // Ends the whole process right after the toast, instead of calling
                        // finish() like the back-key path does.
                        System.exit(0);
                    }

                    // On failure the activity stays open and play continues.
                    @Override
                    public void onFailture(int code, String msg) {
                        Toast.makeText(MainActivity.this, "取消登出，则不做退出处理，继续游戏", Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case R.id.action_fort:
                // Each action case passes a feature key, a value string (carried as an Object) and
                // a null listener. The six cases differ only in those two strings.
                BelvaZoCore.getInstance().performFeature(this, "37action_fort", "8", null);
                break;
            case R.id.action_chapter:
                BelvaZoCore.getInstance().performFeature(this, "37action_chapter", "6", null);
                break;
            case R.id.action_barrack:
                BelvaZoCore.getInstance().performFeature(this, "37action_barrack", "7", null);
                break;
            case R.id.action_soldier:
                BelvaZoCore.getInstance().performFeature(this, "37action_soldier", "5000", null);
                break;
            case R.id.action_kill:
                BelvaZoCore.getInstance().performFeature(this, "37action_kill", "5", null);
                break;
            case R.id.action_monster:
                BelvaZoCore.getInstance().performFeature(this, "37action_monster", "5", null);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key-up and returns true without calling super. That skips the default
        // back handling that would close the activity, so closing happens only through the dialog
        // callback.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //退出游戏
            BelvaZoCore.getInstance().showExitDailog(this, new SQResultListener() {
                @Override
                public void onSuccess(Bundle bundle) {
                    // finish() runs only when the SDK reports success from its exit dialog.
                    finish();
                }
                // A failure result leaves the activity open.
                @Override
                public void onFailture(int code, String msg) {}
            });
            return true;
        }
        // Other keys keep the default Activity behaviour.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public Resources getResources() {
        // Every getResources call on this activity returns what BelvaZoCore makes of the base
        // Resources.
        return BelvaZoCore.getInstance().getResources(super.getResources());
    }

    @Override
    public ClassLoader getClassLoader() {
        // Every getClassLoader call on this activity goes through BelvaZoCore with the base loader.
        return BelvaZoCore.getInstance().getClassLoader(super.getClassLoader());
    }

    @Override
    public void startActivity(Intent intent) {
        // BelvaZoCore sees the intent before super starts it. This is the reverse of the lifecycle
        // hooks, where super goes first.
        BelvaZoCore.getInstance().startActivity(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Same order as startActivity. The requestCode is passed unchanged, so the result comes
        // back through onActivityResult above, which forwards it to BelvaZoCore again.
        BelvaZoCore.getInstance().startActivityForResult(intent, requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BelvaZoCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
