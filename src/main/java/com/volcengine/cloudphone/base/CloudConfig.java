/*
 * Holds every setting of a session in private fields that only the nested Builder writes and
 * public getters read back. Builder keeps one CloudConfig under construction and build swaps in a
 * new one, so a returned config is never changed again through that builder. Maps, the container
 * view, the listener and the RTC engine are stored by reference rather than copied, so later
 * changes the caller makes to those objects are visible through the config.
 */
package com.volcengine.cloudphone.base;

import android.view.ViewGroup;

import com.volcengine.cloudcore.bytertcengine.IByteRtcEngine;
import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;
import com.volcengine.cloudphone.bean.PodInfo;
import com.volcengine.cloudphone.bean.Rotation;

import java.util.Map;

/**
 * Settings of one play session, made by Builder. extras is a JSON object text of debug flags,
 * extra the map sent to the pod start request; a videoStreamProfileId of -1 means none chosen.
 */
public class CloudConfig {
    private String userId;
    private String channel;
    /**
     * Arbitrary values keyed by name; null unless the builder set it.
     */
    private Map<String, Object> optionalParams;
    private boolean followGameOrientation;
    /**
     * Every feature switch starts false and only becomes true through its builder method.
     */
    private boolean enableVibrator;
    private boolean enableAccSensor;
    private boolean enableGravitySensor;
    private boolean enableGyroscopeSensor;
    private boolean enableOrientationSensor;
    private boolean enableMagneticSensor;
    private boolean enableLocationService;
    private boolean enableSyncContact;
    /**
     * Holding the view also keeps its Context reachable for as long as the config lives.
     */
    private ViewGroup container;
    /**
     * Plain long with no unit fixed in this class; 0 unless set.
     */
    private long userExpireTime;
    private boolean enableLocalKeyboard;
    private boolean enableSyncClipBoard;
    /**
     * null unless set; no default rotation is chosen here.
     */
    private Rotation rotation;
    private PodInfo podInfo;
    /**
     * 0 unless set; negative values are not rejected.
     */
    private int netDetectTimes;
    /**
     * null unless set; getStreamListener returns the same instance.
     */
    private IStreamListener streamListener;
    /**
     * ak, sk and sessionId are kept exactly as given and are not printed by toString.
     */
    private String ak;
    private String sk;
    private String sessionId;
    private String roundId;
    private int videoStreamProfileId = -1;
    private int serviceType;
    /**
     * Starts as the empty JSON object text, so a config built without extras still carries a
     * parseable object.
     */
    private String extras = "{}";
    /**
     * productId, appId, podId and configurationCode are stored as given, with no default and no
     * validation.
     */
    private String productId;
    private String appId;
    private String podId;
    private String configurationCode;
    private boolean reset;
    /**
     * A map, unlike the extras string; getExtraMap returns it, and it is null unless set.
     */
    private Map<String, String> extra;
    private String userTag;
    private String reservedId;
    /**
     * null unless set; the config never creates, starts or releases an engine itself.
     */
    private IByteRtcEngine byteRtcEngine;
    /**
     * Game sessions only; a phone session has no game, orientation lock or scene.
     */
    private String gameId;
    private boolean orientationLock;
    private String scenes;

    /**
     * Private, so only Builder creates configs; fields start at Java defaults except
     * videoStreamProfileId and extras.
     */
    private CloudConfig() {
    }

    public String getUserId() {
        return userId;
    }

    public boolean isEnableVibrator() {
        return enableVibrator;
    }

    /**
     * Reads enableAccSensor; the getter says Accel where the field and builder say Acc.
     */
    public boolean isEnableAccelSensor() {
        return enableAccSensor;
    }

    public boolean isEnableGravitySensor() {
        return enableGravitySensor;
    }

    public boolean isEnableGyroscopeSensor() {
        return enableGyroscopeSensor;
    }

    public boolean isEnableOrientationSensor() {
        return enableOrientationSensor;
    }

    public boolean isEnableMagneticSensor() {
        return enableMagneticSensor;
    }

    public boolean isEnableLocationService() {
        return enableLocationService;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public boolean isEnableLocalKeyboard() {
        return enableLocalKeyboard;
    }

    public boolean isEnableSyncClipBoard() {
        return enableSyncClipBoard;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public PodInfo getPodInfo() {
        return podInfo;
    }

    public int getNetDetectTimes() {
        return netDetectTimes;
    }

    public IStreamListener getStreamListener() {
        return streamListener;
    }

    public String getAk() {
        return ak;
    }

    public String getSk() {
        return sk;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getRoundId() {
        return roundId;
    }

    /**
     * Returns videoStreamProfileId under a shorter name.
     */
    public int getVideoStreamProfile() {
        return videoStreamProfileId;
    }

    public int getServiceType() {
        return serviceType;
    }

    /**
     * Non-null unless extras(null) was called on the builder, since the field starts as '{}'.
     */
    public String getExtras() {
        return extras;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Returns the value set through Builder.appId.
     */
    public String getPhoneAppId() {
        return appId;
    }

    public String getPodId() {
        return podId;
    }

    public String getConfigurationCode() {
        return configurationCode;
    }

    public boolean isReset() {
        return reset;
    }

    /**
     * Returns the map from Builder.extra, not the extras string.
     */
    public Map<String, String> getExtraMap() {
        return extra;
    }

    public String getUserTag() {
        return userTag;
    }

    public String getReservedId() {
        return reservedId;
    }

    public IByteRtcEngine getByteRtcEngine() {
        return byteRtcEngine;
    }

    public String getGameId() {
        return gameId;
    }

    public boolean isOrientationLock() {
        return orientationLock;
    }

    public String getScenes() {
        return scenes;
    }

    @Override
    public String toString() {
        // Builds one line from most fields; the container, listener and RTC engine are not
        // included, and maps print through their own toString.
        return "CloudConfig{userId='" + userId + "', channel='" + channel + "', optionalParams=" + optionalParams
                + ", followGameOrientation=" + followGameOrientation + ", enableVibrator=" + enableVibrator
                + ", enableAccSensor=" + enableAccSensor + ", enableGravitySensor=" + enableGravitySensor
                + ", enableGyroscopeSensor=" + enableGyroscopeSensor + ", enableOrientationSensor="
                + enableOrientationSensor + ", enableMagneticSensor=" + enableMagneticSensor
                + ", enableLocationService=" + enableLocationService + ", enableSyncContact=" + enableSyncContact
                + ", userExpireTime=" + userExpireTime + ", enableLocalKeyboard=" + enableLocalKeyboard
                + ", enableSyncClipBoard=" + enableSyncClipBoard + ", rotation=" + rotation + ", podInfo=" + podInfo
                + ", netDetectTimes=" + netDetectTimes + ", roundId='" + roundId + "', videoStreamProfileId="
                + videoStreamProfileId + ", serviceType=" + serviceType + ", extras='" + extras + "', productId='"
                + productId + "', appId='" + appId + "', podId='" + podId + "', configurationCode='"
                + configurationCode + "', reset=" + reset + ", extra=" + extra + ", userTag='" + userTag
                + "', reservedId='" + reservedId + "'}";
    }

    /**
     * Each setter writes the config being built; build hands it over and starts a new one.
     */
    public static class Builder {
        /**
         * Swapped for a fresh object on each build, so setters called afterwards only affect the
         * next config.
         */
        private CloudConfig config = new CloudConfig();

        public Builder userId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder channel(String channel) {
            config.channel = channel;
            return this;
        }

        /**
         * Stores the caller's map itself; later changes to it show in the built config.
         */
        public Builder optionalParams(Map<String, Object> optionalParams) {
            config.optionalParams = optionalParams;
            return this;
        }

        public Builder followGameOrientation(boolean followGameOrientation) {
            config.followGameOrientation = followGameOrientation;
            return this;
        }

        public Builder enableVibrator(boolean enable) {
            config.enableVibrator = enable;
            return this;
        }

        public Builder enableAccSensor(boolean enable) {
            config.enableAccSensor = enable;
            return this;
        }

        public Builder enableGravitySensor(boolean enable) {
            config.enableGravitySensor = enable;
            return this;
        }

        public Builder enableGyroscopeSensor(boolean enable) {
            config.enableGyroscopeSensor = enable;
            return this;
        }

        public Builder enableOrientationSensor(boolean enable) {
            config.enableOrientationSensor = enable;
            return this;
        }

        public Builder enableMagneticSensor(boolean enable) {
            config.enableMagneticSensor = enable;
            return this;
        }

        public Builder enableLocationService(boolean enable) {
            config.enableLocationService = enable;
            return this;
        }

        public Builder enableSyncContact(boolean enable) {
            config.enableSyncContact = enable;
            return this;
        }

        /**
         * The view is held until the config itself is dropped.
         */
        public Builder container(ViewGroup container) {
            config.container = container;
            return this;
        }

        /**
         * Stored without checks; 0 unless called.
         */
        public Builder userExpireTime(long userExpireTime) {
            config.userExpireTime = userExpireTime;
            return this;
        }

        public Builder enableLocalKeyboard(boolean enable) {
            config.enableLocalKeyboard = enable;
            return this;
        }

        public Builder enableSyncClipBoard(boolean enable) {
            config.enableSyncClipBoard = enable;
            return this;
        }

        public Builder rotation(Rotation rotation) {
            config.rotation = rotation;
            return this;
        }

        public Builder podInfo(PodInfo podInfo) {
            config.podInfo = podInfo;
            return this;
        }

        /**
         * Stored as given, with no range check.
         */
        public Builder netDetectTimes(int netDetectTimes) {
            config.netDetectTimes = netDetectTimes;
            return this;
        }

        public Builder streamListener(IStreamListener streamListener) {
            config.streamListener = streamListener;
            return this;
        }

        public Builder ak(String ak) {
            config.ak = ak;
            return this;
        }

        /**
         * Stored as given; emptiness and format are not checked.
         */
        public Builder sk(String sk) {
            config.sk = sk;
            return this;
        }

        public Builder sessionId(String sessionId) {
            config.sessionId = sessionId;
            return this;
        }

        public Builder roundId(String roundId) {
            config.roundId = roundId;
            return this;
        }

        /**
         * Passing -1 restores the default of no profile chosen.
         */
        public Builder videoStreamProfileId(int videoStreamProfileId) {
            config.videoStreamProfileId = videoStreamProfileId;
            return this;
        }

        /**
         * 0 unless set; the value is not checked here.
         */
        public Builder serviceType(int serviceType) {
            config.serviceType = serviceType;
            return this;
        }

        /**
         * Passing null replaces the '{}' default with null; the text is not parsed here.
         */
        public Builder extras(String extras) {
            config.extras = extras;
            return this;
        }

        public Builder productId(String productId) {
            config.productId = productId;
            return this;
        }

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder podId(String podId) {
            config.podId = podId;
            return this;
        }

        public Builder configurationCode(String configurationCode) {
            config.configurationCode = configurationCode;
            return this;
        }

        public Builder reset(boolean reset) {
            config.reset = reset;
            return this;
        }

        /**
         * Same by-reference rule as optionalParams: the map is not copied.
         */
        public Builder extra(Map<String, String> extra) {
            config.extra = extra;
            return this;
        }

        public Builder userTag(String userTag) {
            config.userTag = userTag;
            return this;
        }

        public Builder reservedId(String reservedId) {
            config.reservedId = reservedId;
            return this;
        }

        /**
         * The instance is kept as given and shared with whoever else holds it.
         */
        public Builder byteRtcEngine(IByteRtcEngine byteRtcEngine) {
            config.byteRtcEngine = byteRtcEngine;
            return this;
        }

        public CloudConfig build() {
            // Example: two build calls in a row, with setters only before the first, return a
            // configured object and then one with all defaults, videoStreamProfileId -1 and extras
            // '{}'.
            CloudConfig built = config;
            config = new CloudConfig();
            return built;
        }
    }
}
