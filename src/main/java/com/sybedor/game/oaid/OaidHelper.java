/*
 * Obtains the device's oaid, vaid and aaid identifiers through the mdid SDK and caches them as one
 * JSON string. load first checks the build flag and that the SDK classes resolve. It then either
 * reuses the string stored in preferences or starts an SDK query whose callback stores the result.
 * get only returns the static field, so it stays null until a load has filled it with a supported
 * result.
 */
package com.sybedor.game.oaid;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.sybedor.game.BuildConfig;
import kp.cloud.game.utils.Logger;
import kp.cloud.game.utils.ProferencesUtils;

import org.json.JSONObject;

public class OaidHelper {

    /**
     * Shared static cache of the JSON id string, set either from preferences or from the SDK
     * callback.
     */
    private static String oaid;

    public static boolean isSupport() {
        try{
            // Class.forName throws instead of returning null for a missing class, so any Throwable
            // here means false.
            return Class.forName("com.bun.miitmdid.core.MdidSdkHelper") != null &&
                    Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener") != null;
        }catch(Throwable e) {
            Logger.error("OaidHelper","oaid unsupport " + e.getMessage());
        }
        return false;
    }

    public static void load(final Context context) {
        if(!BuildConfig.supportOaid) return;
        if(isSupport() == false) {
            return;
        }
        // Only supported results are written under this key, so after one success later loads skip
        // the SDK. An unsupported result is not stored, so the SDK is queried again on the next
        // load.
        final String KEY_OAIDS = "kp_mock_oaids";
        String oaids = ProferencesUtils.getString(context,KEY_OAIDS,null);
        if(oaids == null) {
            new DemoHelper(new AppIdsUpdater() {
                @Override
                public void OnIdsAvalid(boolean supported, String ids) {
                    // The ids may still be null here if building the JSON failed inside OnSupport.
                    if(supported) {
                        ProferencesUtils.setString(context,KEY_OAIDS,ids);
                        oaid = ids;
                    }
                }
            }).getDeviceIds(context);
        }else{
            oaid = oaids;
        }
    }

    public static String get() {
        return oaid;
    }

    interface AppIdsUpdater {
        void OnIdsAvalid(boolean supported,String ids);
    }

    /**
     * Bridges the SDK listener to AppIdsUpdater. getDeviceIds also calls OnSupport directly when
     * InitSdk returns a failure code.
     */
    static class DemoHelper implements IIdentifierListener {
        private AppIdsUpdater _listener;
        public DemoHelper(AppIdsUpdater listener) {
            _listener = listener;
        }

        public void getDeviceIds(Context cxt) {
            long timeStart = System.currentTimeMillis();
            int errCode = initMdidSdk(cxt);
            long timeGetIds = System.currentTimeMillis();
            // error codes returned by MdidSdkHelper.InitSdk; 1008614 reports nothing here
            if (errCode == 1008612) {
                // Each listed failure code reports (false, null) at once. 1008614 and any unlisted
                // code report nothing from this method.
                OnSupport(false,null);
            } else if (errCode == 1008613) {
                OnSupport(false,null);
            } else if (errCode == 1008611) {
                OnSupport(false,null);
            } else if (errCode == 1008614) {
            } else if (errCode == 1008615) {
                OnSupport(false,null);
            }
            Logger.info(this.getClass().getSimpleName(),"return value: " + String.valueOf(errCode));
        }



        private int initMdidSdk(Context cxt) {
            return MdidSdkHelper.InitSdk(cxt, true, DemoHelper.this);
        }

        /**
         * Builds a JSON object such as {"oaid":"x","vaid":"","aaid":""}, with each null id
         * replaced by an empty string.
         */
        public void OnSupport(boolean supported,IdSupplier _supplier) {
            String ids = null;
            if(supported == true && _supplier != null){
                try {
                        JSONObject ids_json = new JSONObject();
                        String oaid = _supplier.getOAID();
                        String vaid = _supplier.getVAID();
                        String aaid = _supplier.getAAID();
                        ids_json.put("oaid", oaid == null ? "" : oaid);
                        ids_json.put("vaid", vaid == null ? "" : vaid);
                        ids_json.put("aaid", aaid == null ? "" : aaid);
                        // Three keys are always put, so the length is 3 and toString runs whenever
                        // the puts succeed.
                        if(ids_json.length() > 0) {
                            ids = ids_json.toString();
                        }
                } catch (Exception e) {
                    Logger.error(this.getClass().getSimpleName(), e.getMessage());
                }
            }
            // The listener is told on every path, including unsupported, with ids null unless the
            // JSON was built.
            if(_listener != null) {
                _listener.OnIdsAvalid(supported,ids);
            }

        }

    }
}
