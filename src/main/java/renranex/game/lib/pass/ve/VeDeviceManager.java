/*
 * Connects the project's device-manager interface to the VePhoneEngine cloud-phone SDK. init must
 * run first. It sets up SDK logging and reads an optional kpck from the kpPass JSON parameter,
 * falling back to the inherited corpKey. It also stores the enableIme option and the Application,
 * then starts engine initialization and reports the result through the callback.
 * buildDeviceControl later uses the stored Application and IME flag to build a VeDeviceController
 * from pass-device data and return it as an applied device.
 */
package renranex.game.lib.pass.ve;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.volcengine.cloudphone.apiservice.outinterface.InitListener;
import com.volcengine.phone.VePhoneEngine;

import renranex.game.lib.core.bean.AppInfo;
import renranex.game.lib.core.inter.BaseDeviceManager;
import renranex.game.lib.core.inter.Constants;
import renranex.game.lib.core.inter.IDeviceManager;
import renranex.game.lib.core.inter.SDKParams;
import renranex.game.lib.core.kp.net.PassDeviceResponseBean;

import org.json.JSONObject;

public class VeDeviceManager extends BaseDeviceManager {

    private Application mApplication;
    /**
     * Filled from the kpck field of the kpPass JSON, or from corpKey when that is absent.
     */
    private String kpck;
    /**
     * Passed to every controller built later; defaults to true when the enableIme parameter is
     * missing.
     */
    private boolean enableIme;

    @Override
    public void init(Application application, SDKParams sdkParams, final IDeviceManager.ICallback callback) {
        logger.info("Lib init " + sdkType());
        this.mApplication = application;
        // A previous successful init returns success at once, after mApplication has still been
        // replaced above.
        if(mInitSuccess){
            if(callback!=null){
                callback.onCallback(Constants.INIT_SDK_SUCCESS, "");
            }
            logger.info("Return init success");
            return;
        }

        VePhoneEngine.setDebug(true);
        VePhoneEngine.setLogger(new VeLogger(logger));
        mVeEngine = VePhoneEngine.getInstance();

        int status = mVeEngine.getStatus();
        logger.info("Lib init status: " + status);
        // The engine is a shared singleton, so a status above 1 reports success without calling
        // init again, even when mInitSuccess is false.
        if(status>1){
            if(callback!=null){
                callback.onCallback(Constants.INIT_SDK_SUCCESS, "");
            }
            logger.info("Return init success 1");
            return;
        }
        // A malformed kpPass is only logged, and kpck then falls back below.
        try {
            if(sdkParams.contains("kpPass")){
                String kpPass = sdkParams.get("kpPass", null);
                if(kpPass != null){
                    JSONObject jsonObject = new JSONObject(kpPass);
                    kpck = jsonObject.optString("kpck", null);
                }
            }
        } catch (Exception e){
            logger.info(e.getMessage());
        }

        if(kpck==null){
            kpck = corpKey;
        }
        this.enableIme = sdkParams.get("enableIme", true);
        VeJsonConverter jsonConverter= new VeJsonConverter();

        logger.info("VeEngine init start");
        // Initialization finishes asynchronously, and the callback fires from this listener, which
        // logs whether it runs on the main thread.
        mVeEngine.init(application, jsonConverter, AppInfo.getDeviceId(), new InitListener() {

            @Override
            public void initSuccess() {
                final boolean inMainThread = Looper.getMainLooper() == Looper.myLooper();
                logger.info("初始化成功 - 当前线程:" + inMainThread);
                mInitSuccess = true;
                if(callback!=null){
                    callback.onCallback(Constants.INIT_SDK_SUCCESS, "");
                }
                logger.info("VeEngine init success " + callback);
            }

            @Override
            public void initFail(int code, String errorMsg) {
                final  String msg = "code = "+ code + "; errorMsg = " + errorMsg;
                final boolean inMainThread = Looper.getMainLooper() == Looper.myLooper();
                logger.info("初始化失败 - 当前线程:" + inMainThread + ";" + msg);
                // Clearing the flag lets a later init call try again, unless the engine status
                // check returns early.
                mInitSuccess = false;
                if(callback!=null){
                    callback.onCallback(Constants.INIT_SDK_ERROR, msg);
                }
                logger.error("VeEngine init faile " + callback);
            }
        });
    }

    @Override
    public void applyCloudDevice(Activity activity, String oid, final IDeviceManager.ApplyDeviceCallback callback) {
    }

    @Override
    public void buildDeviceControl(final String extra, final PassDeviceResponseBean.PassData data, final IDeviceManager.ApplyDeviceCallback callback) {
        // pkgName stays null when extra is not valid JSON; optString gives an empty string when
        // the key is missing.
        String pkgName = null;
        try{
            JSONObject jsonObject = new JSONObject(extra);
            pkgName = jsonObject.optString("pkgName");
        } catch (Exception e){
            logger.error(e.getMessage());
        }
        // mApplication is set only in init, so init must come first; data must be non-null because
        // its deviceid is read directly.
        final VeDeviceController controller = new VeDeviceController(mApplication, pkgName, data.deviceid, data);
        controller.enableLocalKeyboard(this.enableIme);
        if(callback!=null){
            callback.onCallback(Constants.APPLY_DEVICE_SUCCESS, controller, null);
        }
    }

    @Override
    public int sdkFlag() {
        return 8;
    }

    @Override
    public String sdkType() {
        return "VOLC";
    }

    /**
     * Set only in init and null before it.
     */
    private VePhoneEngine mVeEngine;
    /**
     * Set to true only by the success listener and to false on failure; it short-circuits repeated
     * init calls.
     */
    private boolean mInitSuccess;
}
