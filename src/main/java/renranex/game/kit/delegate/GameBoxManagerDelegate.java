/*
 * Initializes every BaseDeviceManager in the shared container and reports their combined result
 * through one callback. It then routes each cloud device request to one of two places: a "BD"
 * manager directly, or the KpPassCMWManager service. The service's answer names an iaas, and the
 * manager with that sdkType builds the device control. init must run before applyCloudDevice,
 * because init sets the kpck value that the service request sends. The applyLoading flag lets only
 * one service request run at a time.
 */
package renranex.game.kit.delegate;

import android.app.Activity;
import android.app.Application;

import java.util.List;

import renranex.game.kit.initer.Initer;
import renranex.game.lib.core.err.ErrorCode;
import renranex.game.lib.core.inter.BaseDeviceManager;
import renranex.game.lib.core.inter.Constants;
import renranex.game.lib.core.inter.IDeviceManager;
import renranex.game.lib.core.inter.SDKParams;
import renranex.game.lib.core.kp.net.ExtraParams;
import renranex.game.lib.core.kp.net.KpPassCMWManager;
import renranex.game.lib.core.kp.net.PassCMWCallback;
import renranex.game.lib.core.kp.net.PassDeviceResponseBean;
import renranex.game.lib.core.log.Logger;

import org.json.JSONObject;

public class GameBoxManagerDelegate {

    /**
     * Eagerly created singleton, so kpck and applyLoading are shared by every caller of
     * getInstance.
     */
    private static GameBoxManagerDelegate instance = new GameBoxManagerDelegate();

    public static GameBoxManagerDelegate getInstance() {
        return instance;
    }
    /**
     * Taken from the "kpck" field of the JSON in the "kpPass" param, or else from "corpKey". It
     * stays null until init finds either, and applyCloudDevice sends it as is.
     */
    private String kpck;

    /**
     * Collects the init answers of all managers and reports to the caller exactly once, after
     * initTotal answers have arrived.
     */
    private static class InitCallback implements IDeviceManager.ICallback {
        /**
         * Held strongly, so the caller need keep no reference of its own until the managers answer.
         */
        private IDeviceManager.ICallback callback;
        private int initTotal;
        private int successNum;
        private int failedNum;
        /**
         * Set once the combined answer is sent, so any later answers are ignored.
         */
        private boolean returned;
        private String errMsg = null;

        private InitCallback(int total, IDeviceManager.ICallback callback) {
            this.initTotal = total;
            this.callback = callback;
        }

        /**
         * Codes other than INIT_SDK_ERROR and INIT_SDK_SUCCESS change neither counter, so they do
         * not count toward initTotal.
         */
        @Override
        public void onCallback(int code, String msg) {
            if (returned) {
                return;
            }
            if (code == Constants.INIT_SDK_ERROR) {
                Logger.Error("code:" + code + ", msg:" + msg);
                if (errMsg != null) {
                    errMsg += "," + msg;
                } else {
                    errMsg = msg;
                }
                failedNum++;
            }
            if (code == Constants.INIT_SDK_SUCCESS) {
                successNum++;
            }
            // Example with initTotal 3 and answers error "a", success, error "b": after the third
            // answer failedNum is 2 and successNum is 1, so the caller gets INIT_SDK_SUCCESS with
            // msg "a,b".
            if (failedNum + successNum >= initTotal) {
                returned = true;
                // One success is enough for an overall success, and the joined error messages of
                // the failed managers are still passed along.
                if (successNum > 0) {
                    if (callback != null) {
                        callback.onCallback(Constants.INIT_SDK_SUCCESS, errMsg);
                    }
                } else {
                    if (callback != null) {
                        callback.onCallback(Constants.INIT_SDK_ERROR, errMsg);
                    }
                }
            }
        }
    }

    public void init(Application context, SDKParams params, IDeviceManager.ICallback callback) {
        if (params != null) {
            params.get("enableLog", false);
        }
        // debuggable is passed as true, so InitCenter scans the auto package instead of reading
        // its cached class list.
        Initer.init(context, true);

        List<BaseDeviceManager> list = BaseDeviceManager.getContainer();
        Logger.Info("BaseDeviceMananger size: " + list.size());
        if (list != null && list.size() > 0) {
            if (list != null) {
                // Every manager shares this one aggregator, and its total is the container size.
                InitCallback subCb = new InitCallback(list.size(), callback);
                for (BaseDeviceManager m : list) {
                    if (m != null) {
                        Logger.Info("manager init " + m.sdkType());
                        m.initLib(context, params, subCb);
                    }
                }
            }
            // If the kpPass JSON is malformed, the error is only logged and kpck is left for the
            // corpKey fallback below.
            try {
                if (params.contains("kpPass")) {
                    String pass =  params.get("kpPass", null);
                    if (pass != null) {
                        JSONObject json = new JSONObject(pass);
                        kpck = json.optString("kpck", null);
                    }
                }
            } catch (Exception e) {
                Logger.Info(e.getMessage());
            }
            // corpKey is used only when no kpck was found in kpPass.
            if (kpck == null && params != null) {
                kpck = params.get("corpKey", null);
            }


        } else {
            // An empty container fails at once, so no manager is initialized.
            if (callback != null) callback.onCallback(Constants.INIT_SDK_ERROR, "No supported game lib");
        }
    }

    /**
     * Returns the first manager whose sdkType equals iaas, or null.
     */
    private BaseDeviceManager getManager(String iaas) {
        List<BaseDeviceManager> list = BaseDeviceManager.getContainer();
        if (list != null && list.size() > 0) {
            for (BaseDeviceManager m : list) {
                if (m != null && m.sdkType().equals(iaas)) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * ORs the sdkFlag bits of every non-null manager, for example flags 1 and 4 give 5. With no
     * managers the result is 0.
     */
    private int getSupportFlag() {
        int flag = 0;
        List<BaseDeviceManager> list = BaseDeviceManager.getContainer();
        if (list != null && list.size() > 0) {
            for (BaseDeviceManager m : list) {
                if (m != null) {
                    flag |= m.sdkFlag();
                }
            }
        }
        return flag;
    }

    private boolean applyLoading;

    /**
     * Takes one of three routes: a container holding only a "BD" manager, a "pass" of "BD" with a
     * BD manager present, or the service request.
     */
    public void applyCloudDevice(Activity context, String params, IDeviceManager.ApplyDeviceCallback callback) {
        List<BaseDeviceManager> list = BaseDeviceManager.getContainer();
        if (list != null && list.size() > 0) {
            // The lone BD manager handles the request itself, skipping the applyLoading guard and
            // the kpck service.
            if (list.size() == 1 && "BD".equals(list.get(0).sdkType())) {
                list.get(0).applyCloudDevice(context, params, callback);
                return;
            }
            // getString throws when "pass" is missing, and so does malformed JSON, and either way
            // pass stays null.
            String pass = null;
            try {
                JSONObject obj = new JSONObject(params);
                pass = obj.getString("pass");
            } catch (Exception ignore) {}

            if (pass != null) {
                // Only "BD" is routed by pass. If no BD manager exists, the request falls through
                // to the service.
                if ("BD".equals(pass)) {
                    IDeviceManager manager = getManager(pass);
                    if (manager != null) {
                        manager.applyCloudDevice(context, params, callback);
                        return;
                    }
                }
            }
            // While a service request is in flight, a new request returns without ever calling its
            // callback.
            if (applyLoading) {
                return;
            }
            applyLoading = true;

            // On a parse error obj stays null and pkgName stays null. optString gives "" when the
            // key is absent.
            JSONObject obj = null;
            String pkgName = null;
            try {
                obj = new JSONObject(params);
                pkgName = obj.optString("pkgName");
            } catch (Exception e) {
                Logger.Error(e.getLocalizedMessage());
            }

            int flag = getSupportFlag();
            KpPassCMWManager.getInstance().applyDevice(kpck, pkgName, flag, ExtraParams.readApplyParams(obj), new PassCMWCallback() {
                @Override
                public void callback(int code, PassDeviceResponseBean.PassData data, int errCode, String errMsg) {
                    // The flag is cleared before dispatching, so the callback may start a new
                    // request.
                    applyLoading = false;
                    if (code == Constants.APPLY_DEVICE_SUCCESS) {
                        // The iaas returned by the service selects which manager builds the
                        // device.
                        BaseDeviceManager manager = getManager(data.iaas);
                        if (manager == null) {
                            Logger.Error("Apply device return, manager is null");
                            if (callback != null)
                                callback.onCallback(Constants.APPLY_DEVICE_ERROR, null, renranex.game.lib.core.err.Error.newInstance(
                                        ErrorCode.CODE_APPLY_DEVICE_UNSUPPORT,
                                        "Unsupport iaas " + data.iaas));
                            return;
                        }
                        manager.buildDeviceControl(params, data, callback);
                    } else {
                        if (callback != null) {
                            callback.onCallback(code, null, renranex.game.lib.core.err.Error.newInstance(errCode, errMsg));
                        }
                    }
                }
            });
        } else {
            // This branch is reached only when the container is empty or null, and it reports code
            // -10003.
            Logger.Error("Apply device return, manager is null");
            if (callback != null)
                callback.onCallback(Constants.APPLY_DEVICE_ERROR, null, renranex.game.lib.core.err.Error.newInstance(
                        -10003,
                        "manager is null"));
        }
    }
}
