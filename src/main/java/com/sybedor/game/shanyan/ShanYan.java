/*
 * Runs the ShanYan SDK one-key login as a chain of callbacks. loginMethod initialises the SDK, and
 * code 1022 moves on to prePhoneInfo. There, 1022 again opens the auth page, whose login listener
 * sends the returned token through PhoneNumRequest. Outcomes are posted as JSON on the DataBus
 * channel "thirdMsgSend" with action "shanyan": code 1 carries the phone, code 0 carries msg.
 * isLoading is only ever set to false in this class.
 */
package com.sybedor.game.shanyan;

import android.content.Context;
import android.util.Log;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.sybedor.game.BuildConfig;

import java.util.Map;

import kp.cloud.game.databus.DataBus;

import org.json.JSONObject;

public class ShanYan{
    private Context context;
    private boolean isLoading;
    /**
     * Passed as the first argument to PhoneNumRequest, alongside the login token.
     */
    private String mCorpKey;
    public ShanYan(Context context,String corpKey) {
        this.context = context;
        this.mCorpKey = corpKey;
    }

    /**
     * Returns the context exactly as the constructor received it; no application context is
     * derived from it.
     */
    private Context getApplicationContext() {
        return this.context;
    }

    /**
     * Starts the chain. Any init code other than 1022 posts a failure such as "code:5,result:x"
     * and stops.
     */
    public synchronized void loginMethod() {

        OneKeyLoginManager.getInstance().init(getApplicationContext(), BuildConfig.SHANYAN_appId, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                Log.e("VVV","初始化： code==" +code +"   result==" + result);
                if (code == 1022) {
                    prePhoneInfo();
                } else {
                    isLoading = false;
                    sendFailMessage("code:"+code + ",result:"+ result);
                }
            }
        });
    }

    private void prePhoneInfo() {
        // Same rule as init: only 1022 continues to the auth page, and any other code posts a
        // failure.
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                Log.e("VVV","预取号： code==" +code +"   result==" + result);
                if (code == 1022) {
                    openAuthActivity();
                } else {
                    isLoading = false;
                    sendFailMessage("code:"+code + ",result:"+ result);
                }
            }
        });
    }

    public void openAuthActivity() {
        // The theme is set first so that the page opened next uses the ConfigUtils layout.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(ConfigUtils.getEConfig(getApplicationContext()), null);
        OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                try {
                    // For codes other than 1000, the failure is posted before parsing, so a result
                    // that is not JSON still reports but shows no toast.
                    if (code == 1000) {
                        ConfigUtils.setPrivacyLayoutVisible();
                    } else {
                        sendFailMessage("code:"+code + ",result:"+ result);
                        JSONObject json = new JSONObject(result);
                        AbScreenUtils.showToast(getApplicationContext(), json.optString("innerDesc"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                try {
                    // A result without a token returns silently, so neither a success nor a
                    // failure reaches DataBus.
                    if (code == 1000) {
                        JSONObject json = new JSONObject(result);
                        String token= json.optString("token", null);
                        if(token == null) return;
                        new PhoneNumRequest().setCallback(new PhoneNumRequest.ICallback(){
                            @Override
                            public void onResult(Map<String,Object> data) {
                                String phoneNum = null;
                                // Success requires a non-null "phone" entry. Otherwise the "error"
                                // text is sent, or "" when the map has none, though it can be null
                                // if the HTTP error body was unreadable.
                                if(data != null && data.containsKey("phone")) {
                                   phoneNum = (String)data.get("phone");
                                    if(phoneNum != null) {
                                        sendSuccessMessage(phoneNum);
                                        return;
                                    }
                                }
                                String error = "";
                                if(data != null && data.containsKey("error")) {
                                    error = (String) data.get("error");
                                }
                                sendFailMessage(error);
                            }

                        }).execute(mCorpKey,token);
                    }else if (code == 1011) {
                        sendFailMessage("code:"+code + ",result:"+ result);
                        JSONObject json = new JSONObject(result);
                        AbScreenUtils.showToast(getApplicationContext(), json.optString("innerDesc"));
                    } else {
                        sendFailMessage("code:"+code + ",result:"+ result);
                        OneKeyLoginManager.getInstance().setLoadingVisibility(false);
                        JSONObject json = new JSONObject(result);
                        AbScreenUtils.showToast(getApplicationContext(), json.optString("innerDesc"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void sendFailMessage(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("action","shanyan");
            json.put("code",0);
            // org.json removes a key whose value is null, so a null msg leaves the message without
            // a "msg" field.
            json.put("msg",msg);
        }catch (Exception e){}

        // Success and failure share this channel, and receivers tell them apart by "code".
        DataBus.get().with("thirdMsgSend").setValue(json.toString());
    }

    public void sendSuccessMessage(String phone) {
        JSONObject json = new JSONObject();
        try {
            json.put("action","shanyan");
            json.put("code",1);
            json.put("phone",phone);
        }catch (Exception e){}

        DataBus.get().with("thirdMsgSend").setValue(json.toString());
    }

}
