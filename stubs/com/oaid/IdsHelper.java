package com.oaid;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;

/**
 * Stand-in for the BelvaZo game SDK's OAID helper: asks MSA (com.bun.miitmdid) for the ids and answers
 * only when the device supports them.
 */
public class IdsHelper {
    public interface CallBack {
        void OnOAIDAvalid(IdsBean idsBean);
    }

    /** MSA needs nothing set up before the base context here. */
    public static void attachBaseContext(Context base) {
    }

    public void getId(Context context, CallBack callBack) {
        MdidSdkHelper.InitSdk(context, true, (supported, supplier) -> {
            if (supported && supplier != null) {
                callBack.OnOAIDAvalid(new IdsBean(supplier.getOAID(), supplier.getVAID(), supplier.getAAID()));
            }
        });
    }
}
