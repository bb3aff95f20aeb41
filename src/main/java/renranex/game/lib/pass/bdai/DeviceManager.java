/*
 * Connects the library's device-manager interface to the GameBoxManager cloud SDK. init reads a
 * JSON string under "kpPass" from the params and requires its "kpck" entry. It then parses the
 * nested "bdai" JSON for the ak, sk and ch values, initialises the SDK with them, and reports
 * success or error through the callback. buildDeviceControl turns the server's PassData into a
 * DeviceInfo with numbered quality levels, registers local device properties as mock info, and
 * asks the SDK for a cloud device. The result code is translated through ErrorCode, and a
 * BdAiDeviceControl is returned only when the raw code is 1000. buildDeviceControl relies on the
 * application stored by init.
 */
package renranex.game.lib.pass.bdai;

import android.app.Activity;
import android.app.Application;

import com.yd.elvetia.gameboxlib.APICallback;
import com.yd.elvetia.gameboxlib.DeviceControl;
import com.yd.elvetia.gameboxlib.DeviceStateListener;
import com.yd.elvetia.gameboxlib.GameBoxManager;
import com.yd.elvetia.gameboxlib.impl.model.DeviceInfo;
import com.yd.elvetia.gameboxlib.impl.model.GameQualityInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import renranex.game.lib.core.inter.BaseDeviceManager;
import renranex.game.lib.core.inter.Constants;
import renranex.game.lib.core.inter.IDeviceManager;
import renranex.game.lib.core.inter.SDKParams;
import renranex.game.lib.core.kp.net.PassDeviceResponseBean;
import renranex.game.lib.core.log.Logger;
import renranex.game.lib.core.utils.DeviceUtils;

import org.json.JSONObject;

public class DeviceManager extends BaseDeviceManager {

    /**
     * Parsed "kpPass" object; kpck is read from it, so a non-null kpck means this is non-null when
     * the "bdai" entry is read later.
     */
    private JSONObject kpPassJson;
    /**
     * Defaults to true when the params carry no "enableIme" entry.
     */
    protected boolean enableIme;
    /**
     * Set only when the kpPass JSON has a "kpck" string; init stops with INIT_SDK_ERROR while it
     * is null.
     */
    private String kpck;
    private Application application;
    /**
     * Set to true only after GameBoxManager.init has been called with both ak and sk present.
     */
    private boolean isInited = false;

    private static final String TAG = "DeviceManager";
    /**
     * Raw "syncDeviceInfo" param, possibly null, passed to each new BdAiDeviceControl through
     * sendMockDeviceInfo.
     */
    private String syncDeviceInfo;

    /**
     * Each failure path reports INIT_SDK_ERROR and returns, and success reports INIT_SDK_SUCCESS;
     * the callback may be null, so every call to it is guarded.
     */
    @Override
    public void init(Application application, SDKParams params, IDeviceManager.ICallback callback ) {
        this.application = application;
        logger.info("Init params " + params);
        if (params == null) {
            if (null != callback) {
                callback.onCallback(Constants.INIT_SDK_ERROR, "Error params");
            }
            logger.info("Error params " + callback);
            return;
        }

        String ak = null;
        String sk = null;
        String ch = null;

        try {
            // A parse failure here is only logged, so on a first init it shows up as the
            // missing-kpck error below rather than as a JSON error.
            if (params.contains("kpPass")) {
                String json = params.get("kpPass", null);
                if (json != null) {
                    this.kpPassJson = new JSONObject(json);
                    this.kpck = this.kpPassJson.optString("kpck", null);
                }
            }
        }catch (Exception exception) {
            logger.info(exception.getMessage());
        }

        this.enableIme = params.get("enableIme", true);

        if (this.kpck == null) {
            final String msg = "Params must contains kpck";
            if (null != callback) {
                callback.onCallback(Constants.INIT_SDK_ERROR, msg);
            }

            logger.info(msg + " " + callback);
            return;
        }

        // Read only after the kpck check passes, so a failed init leaves it unchanged.
        syncDeviceInfo = params.get("syncDeviceInfo", null);


        try {
            // The "bdai" value is itself a JSON string and is parsed a second time; ch is optional
            // and may stay null.
            final String material = this.kpPassJson.optString("bdai", null);
            if (material != null) {
                final JSONObject bdai = new JSONObject(material);
                ak = bdai.optString("ak", null);
                sk = bdai.optString("sk", null);
                ch = bdai.optString("ch", null);
            }
        } catch (Exception e) {
            final String info = "Init bdai error: " + e.getMessage();
            logger.error(info);
        }

        // Only ak and sk are required; ch is passed as it is, even when null.
        if (null != ak && null != sk) {
            GameBoxManager.getInstance(application).init(ak, sk, ch, true);
            this.isInited = true;
            if (null != callback) {
                callback.onCallback(Constants.INIT_SDK_SUCCESS, "");
            }

            logger.info("Init finished " + callback);
        } else {
            if (null != callback) {
                callback.onCallback(Constants.INIT_SDK_ERROR, "Params must contains ak sk");
            }
            logger.info("Params must contains ak sk " + callback);
        }
    }

    /**
     * Fixed identity values for this implementation, paired with the "BDAI" type below.
     */
    @Override
    public int sdkFlag() {
        return 4;
    }

    @Override
    public String sdkType() {
        return "BDAI";
    }

    /**
     * opens must be JSON with a "pkgName" entry; if it fails to parse, pkgName stays null and the
     * request still goes ahead. passData.resource is cast to JSONObject and stringified, so it
     * must be a non-null JSONObject.
     */
    @Override
    public void buildDeviceControl(final String opens, PassDeviceResponseBean.PassData passData, final IDeviceManager.ApplyDeviceCallback applyDeviceCallback) {
        String pkgName = null;
        try {
            pkgName = new JSONObject(opens).optString("pkgName");
        } catch (Exception exception) {
            logger.error(exception.getMessage());
        }

        JSONObject resource = (JSONObject) passData.resource;

        // Stays empty when appConfig or videoConfigs is absent; an exception mid-loop keeps the
        // entries added so far.
        List<GameQualityInfo> gameQualityInfos = new ArrayList<>();
        try {
            if (passData.appConfig != null) {
                if (passData.appConfig.videoConfigs != null) {
                    List<PassDeviceResponseBean.VideoConfig> videoConfigs = passData.appConfig.videoConfigs;
                    // Sorts passData's own list in place, ascending by quality, so the caller's
                    // PassData sees the new order too.
                    Collections.sort(videoConfigs, new Comparator<PassDeviceResponseBean.VideoConfig>() {
                        @Override
                        public int compare(PassDeviceResponseBean.VideoConfig o1, PassDeviceResponseBean.VideoConfig o2) {
                            return o1.quality - o2.quality;
                        }
                    });

                    // Exactly three configs get the highest one repeated so there are four levels,
                    // e.g. qualities [1,2,3] become [1,2,3,3] and levels 3 and 4 share the same
                    // size and bitrate; this also grows passData's list.
                    if(videoConfigs.size() == 3){
                        videoConfigs.add(videoConfigs.get(videoConfigs.size()-1));
                    }

                    for (int i = 0; i < videoConfigs.size(); i++) {
                        PassDeviceResponseBean.VideoConfig videoConfig = videoConfigs.get(i);
                        GameQualityInfo gameQualityInfo = new GameQualityInfo();
                        // Levels are 1-based positions in the sorted list, not the config's
                        // quality value.
                        gameQualityInfo.setLevel(i+1);
                        gameQualityInfo.setWidth(videoConfig.width);
                        gameQualityInfo.setHeight(videoConfig.height);
                        gameQualityInfo.setBitRate(videoConfig.codeRate);
                        gameQualityInfo.setMinFrameRate(videoConfig.minFrameRate);
                        gameQualityInfo.setMaxFrameRate(videoConfig.maxFrameRate);
                        gameQualityInfo.setMinDescentFrame(videoConfig.minDropFrame);
                        gameQualityInfo.setMaxDescentFrame(videoConfig.maxDropFrame);
                        gameQualityInfos.add(gameQualityInfo);
                    }

                }
            }
        } catch (Exception exception) {
            Logger.Error(exception.getMessage());
        }

        // Built even when pkgName is null or the quality list is empty.
        DeviceInfo deviceInfo = new DeviceInfo(pkgName, resource.toString(), gameQualityInfos);
        GameBoxManager gameBoxManager = GameBoxManager.getInstance(this.application);
        // Mock info is registered on the shared SDK instance before the apply call, so it is in
        // place for this request.
        this.addDeviceInfo(gameBoxManager);
        // pkgName is reassigned inside the try block, so this effectively final copy is what the
        // anonymous callback can capture.
        String finalPkgName = pkgName;
        gameBoxManager.applyCloudDevice(deviceInfo, new APICallback<DeviceControl>() {
            @Override
            public void onAPICallback(DeviceControl deviceControl, int rawCode) {
                BdAiDeviceControl bdAiDeviceControl = null;
                // Any other raw code, such as a queue update or an error, reaches the callback
                // with a null control and only the mapped code.
                if (rawCode == 1000) {
                    bdAiDeviceControl = new BdAiDeviceControl(application, finalPkgName, deviceControl, passData);
                    bdAiDeviceControl.enableDebugLog(enableLog);
                    bdAiDeviceControl.sendMockDeviceInfo(syncDeviceInfo);
                }

                int code = ErrorCode.getConstantCode(rawCode);
                if (applyDeviceCallback != null) {
                    // code is the translated value, while the Error keeps the raw SDK code with an
                    // empty message.
                    applyDeviceCallback.onCallback(code, bdAiDeviceControl, renranex.game.lib.core.err.Error.newInstance(rawCode, ""));
                }
            }
        }, (DeviceStateListener) null);
    }

    /**
     * Copies identifiers from DeviceUtils into the SDK as key/value mock info. IMSI, Wi-Fi MAC,
     * Wi-Fi name and BSSID are added only when non-null; the rest are passed directly. An
     * exception silently stops the sequence at that point, and keys already added stay registered.
     * The result of getDeviceMockInfo is discarded.
     */
    private void addDeviceInfo(GameBoxManager gameBoxManager) {


        try {
            String androidId = DeviceUtils.getAndroidId(this.application);
            gameBoxManager.addDeviceMockInfo("imei", DeviceUtils.getIMEI(application));
            gameBoxManager.addDeviceMockInfo("androidId", androidId);
            gameBoxManager.addDeviceMockInfo("brand", DeviceUtils.getDeviceBrand());
            gameBoxManager.addDeviceMockInfo("model", DeviceUtils.getDeviceModel());
            gameBoxManager.addDeviceMockInfo("manufacturer", DeviceUtils.getDeviceManufacturer());
            gameBoxManager.addDeviceMockInfo("bootloader", DeviceUtils.getDeviceBootloader());
            gameBoxManager.addDeviceMockInfo("serialno", DeviceUtils.getSERIAL());
            gameBoxManager.addDeviceMockInfo("board", DeviceUtils.getDeviceBoard());
            gameBoxManager.addDeviceMockInfo("device", DeviceUtils.getDeviceDevice());
            gameBoxManager.addDeviceMockInfo("fingerprint", DeviceUtils.getDeviceFingerprint());
            gameBoxManager.addDeviceMockInfo("productName", DeviceUtils.getDeviceProduct());

            String imsi = DeviceUtils.getIMSI(application);
            if (imsi != null) {
                gameBoxManager.addDeviceMockInfo("imsi", imsi);
            }
            String wifimac = DeviceUtils.getWifiMacAddress(application);
            if (wifimac != null) {
                gameBoxManager.addDeviceMockInfo("wifimac", wifimac);
            }
            String wifiName = DeviceUtils.getWifiName(this.application);
            if (wifiName != null) {
                gameBoxManager.addDeviceMockInfo("wifiname", wifiName);
            }

            String bssid = DeviceUtils.getBSSID(this.application);
            if (bssid != null) {
                gameBoxManager.addDeviceMockInfo("bssid", bssid);
            }

            String buildId = DeviceUtils.getBuildId();
            String buildHost = DeviceUtils.getBuildHost();
            String buildTags = DeviceUtils.getBuildTags();
            String buildType = DeviceUtils.getBuildType();
            String buildVersionInc = DeviceUtils.getVersionInc();
            gameBoxManager.addDeviceMockInfo("buildId", buildId);
            gameBoxManager.addDeviceMockInfo("buildHost", buildHost);
            gameBoxManager.addDeviceMockInfo("buildTags", buildTags);
            gameBoxManager.addDeviceMockInfo("buildType", buildType);
            gameBoxManager.addDeviceMockInfo("buildVersionInc", buildVersionInc);
            gameBoxManager.getDeviceMockInfo();
        } catch (Exception exception) {

        }
    }

    /**
     * This override does nothing and never invokes the callback.
     */
    @Override
    public void applyCloudDevice(Activity activity, String opens, IDeviceManager.ApplyDeviceCallback callback) {

    }

    /**
     * Returns the level unchanged for 1 to 4 and 0 for anything else, e.g. 5 gives 0 and -1 gives
     * 0.
     */
    private int getBdLevel(int level) {
        switch (level) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                break;
        }
        return 0;
    }

}
