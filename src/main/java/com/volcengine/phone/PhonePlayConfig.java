/*
 * Collects the settings for a cloud phone session in a Builder, checks the required ones in build,
 * and converts them once into a CloudConfig. The service type is always set to CLOUD_PHONE. The
 * Builder supplies defaults for every option, and the private constructor copies each field into
 * CloudConfig.Builder. VePhoneEngine.start then reads the result through the package-private
 * getter.
 */
package com.volcengine.phone;

import app.rtc.engine.RtcEngineWrapper;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.volcengine.cloudcore.bytertcengine.IByteRtcEngine;
import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.cloudphone.base.ServiceType;
import com.volcengine.cloudphone.bean.PodInfo;
import com.volcengine.cloudphone.bean.Rotation;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Config for {@link VePhoneEngine#start(PhonePlayConfig, com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener)}
 */
public class PhonePlayConfig {
    /**
     * Assigned only in the constructor, and the class has no setter for it.
     */
    private CloudConfig mCloudConfig;

    /**
     * Package-private, so only classes in com.volcengine.phone, such as VePhoneEngine.start, can
     * read the built config.
     */
    CloudConfig getCloudConfig() {
        return mCloudConfig;
    }

    /**
     * Reads the builder's fields at construction time. A setter called on the builder later
     * affects only configs built after that call.
     */
    private PhonePlayConfig(Builder builder) {
        CloudConfig.Builder cloudConfigBuilder = new CloudConfig.Builder();
        cloudConfigBuilder.userId(builder.userId);
        cloudConfigBuilder.channel(builder.channel);
        cloudConfigBuilder.optionalParams(builder.optionalParams);
        cloudConfigBuilder.followGameOrientation(builder.followGameOrientation);
        cloudConfigBuilder.enableVibrator(builder.enableVibrator);
        cloudConfigBuilder.enableAccSensor(builder.enableAcceleratorMeterSensor);
        cloudConfigBuilder.enableGravitySensor(builder.enableGravitySensor);
        cloudConfigBuilder.enableGyroscopeSensor(builder.enableGyroscopeSensor);
        cloudConfigBuilder.enableOrientationSensor(builder.enableOrientationSensor);
        cloudConfigBuilder.enableMagneticSensor(builder.enableMagneticSensor);
        cloudConfigBuilder.enableLocationService(builder.enableLocationService);
        cloudConfigBuilder.enableSyncContact(builder.enableSyncContact);
        cloudConfigBuilder.container(builder.container);
        cloudConfigBuilder.userExpireTime(builder.userExpireTime);
        cloudConfigBuilder.enableLocalKeyboard(builder.enableLocalKeyboard);
        cloudConfigBuilder.enableSyncClipBoard(builder.enableSyncClipBoard);
        cloudConfigBuilder.rotation(builder.rotation);
        cloudConfigBuilder.podInfo(builder.podInfo);
        cloudConfigBuilder.netDetectTimes(builder.netDetectTimes);
        cloudConfigBuilder.streamListener(builder.mStreamListener);
        cloudConfigBuilder.ak(builder.ak);
        cloudConfigBuilder.sk(builder.sk);
        cloudConfigBuilder.sessionId(builder.sessionId);
        cloudConfigBuilder.roundId(builder.roundId);
        cloudConfigBuilder.videoStreamProfileId(builder.videoStreamProfile);
        // phone service
        cloudConfigBuilder.serviceType(ServiceType.CLOUD_PHONE);
        cloudConfigBuilder.extras(builder.extras);
        cloudConfigBuilder.productId(builder.productId);
        cloudConfigBuilder.appId(builder.phoneAppId);
        cloudConfigBuilder.podId(builder.podId);
        cloudConfigBuilder.configurationCode(builder.configurationCode);
        cloudConfigBuilder.reset(builder.reset);
        cloudConfigBuilder.extra(builder.extra);
        cloudConfigBuilder.userTag(builder.userTag);
        cloudConfigBuilder.reservedId(builder.reservedId);
        cloudConfigBuilder.byteRtcEngine(builder.byteRtcEngine);
        // Each PhonePlayConfig builds exactly one CloudConfig, so every build() call yields a
        // separate one.
        mCloudConfig = cloudConfigBuilder.build();
    }

    /**
     * Each setter stores its argument unchecked and returns this same builder for chaining. All
     * validation happens in build, so null or empty values can be set freely until then.
     */
    public static final class Builder {
        // common
        private String userId;
        /**
         * Following game orientation and the vibrator default to on, while every sensor, location,
         * local keyboard and contact sync default to off.
         */
        private boolean followGameOrientation = true;
        private Map<String, Object> optionalParams;
        private String channel;
        private String roundId;
        private String sessionId;
        private boolean enableVibrator = true;
        private boolean enableAcceleratorMeterSensor = false;
        private boolean enableGyroscopeSensor = false;
        private boolean enableGravitySensor = false;
        private boolean enableOrientationSensor = false;
        private boolean enableMagneticSensor = false;
        private boolean enableLocationService = false;
        private boolean enableLocalKeyboard = false;
        /**
         * Has no initializer, so like reset it defaults to false.
         */
        private boolean enableSyncClipBoard;
        private boolean enableSyncContact = false;
        private ViewGroup container;
        private PodInfo podInfo;
        /**
         * Sessions default to landscape unless rotation is called.
         */
        private Rotation rotation = Rotation.LANDSCAPE;
        /**
         * userExpireTime and netDetectTimes default to 0 when never set.
         */
        private long userExpireTime;
        private int netDetectTimes;
        /**
         * Defaults to -1, which reaches CloudConfig unchanged unless videoStreamProfileId is
         * called.
         */
        private int videoStreamProfile = -1;
        private IStreamListener mStreamListener;

        private String ak;
        private String sk;

        // PhonePlayConfig
        private String phoneAppId = "";
        private String podId = "";

        /**
         * One RtcEngineWrapper is created per Builder. Every config built from the same builder
         * without a call to byteRtcEngine shares that instance.
         */
        private IByteRtcEngine byteRtcEngine = new RtcEngineWrapper();
        private String configurationCode = "";
        /**
         * The default empty map is shared by all configs built from this builder; extra(null)
         * replaces it with null because the setter does not check.
         */
        private Map<String, String> extra = new HashMap<>();
        private String userTag = "";
        private String productId = "";
        private String extras = "";
        private String reservedId = "";
        private boolean reset;

        public Builder ak(String ak) {
            this.ak = ak;
            return this;
        }

        public Builder appId(String phoneAppId) {
            this.phoneAppId = phoneAppId;
            return this;
        }

        /**
         * The checks run in order, and the first one that fails throws. Example: with both
         * container and userId missing, a NullPointerException with "container required." is
         * thrown before userId is looked at.
         */
        public PhonePlayConfig build() {
            // requireNonNull rejects only null, so an empty container-free string such as an empty
            // ak, sk or sessionId passes. userId and productId below use TextUtils.isEmpty, which
            // rejects both null and "".
            Objects.requireNonNull(container, "container required.");
            Objects.requireNonNull(ak, "ak required.");
            Objects.requireNonNull(sk, "sk required.");
            Objects.requireNonNull(sessionId, "sessionId required.");
            if (TextUtils.isEmpty(userId)) {
                throw new InvalidParameterException("userId required.");
            }
            // productId is required for every config, because the constructor always sets the
            // cloud phone service type.
            if (TextUtils.isEmpty(productId)) {
                throw new InvalidParameterException("current service type is phoneService, productId is empty");
            }

            return new PhonePlayConfig(this);
        }

        public Builder byteRtcEngine(IByteRtcEngine byteRtcEngine) {
            this.byteRtcEngine = byteRtcEngine;
            return this;
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder configurationCode(String configurationCode) {
            this.configurationCode = configurationCode;
            return this;
        }

        public Builder container(ViewGroup container) {
            this.container = container;
            return this;
        }

        /**
         * Stores its argument in the extras field, which the constructor passes to
         * CloudConfig.Builder.extras. This is separate from the Map set by extra.
         */
        public Builder debugConfig(String Extras) {
            this.extras = Extras;
            return this;
        }

        public Builder enableAccSensor(boolean enableAcceleratorMeterSensor) {
            this.enableAcceleratorMeterSensor = enableAcceleratorMeterSensor;
            return this;
        }

        public Builder enableGravitySensor(boolean enableGravitySensor) {
            this.enableGravitySensor = enableGravitySensor;
            return this;
        }

        public Builder enableGyroscopeSensor(boolean enableGyroscopeSensor) {
            this.enableGyroscopeSensor = enableGyroscopeSensor;
            return this;
        }

        public Builder enableLocalKeyboard(boolean enableLocalKeyboard) {
            this.enableLocalKeyboard = enableLocalKeyboard;
            return this;
        }

        public Builder enableLocationService(boolean enableLocationService) {
            this.enableLocationService = enableLocationService;
            return this;
        }

        public Builder enableMagneticSensor(boolean enableMagneticSensor) {
            this.enableMagneticSensor = enableMagneticSensor;
            return this;
        }

        public Builder enableOrientationSensor(boolean enableOrientationSensor) {
            this.enableOrientationSensor = enableOrientationSensor;
            return this;
        }

        public Builder enableSyncClipBoard(boolean enableSyncClipBoard) {
            this.enableSyncClipBoard = enableSyncClipBoard;
            return this;
        }

        public Builder enableSyncContact(boolean enableSyncContact) {
            this.enableSyncContact = enableSyncContact;
            return this;
        }

        public Builder enableVibrator(boolean enableVibrator) {
            this.enableVibrator = enableVibrator;
            return this;
        }

        /**
         * The map replaces the default instance, and the constructor passes it to
         * CloudConfig.Builder.extra.
         */
        public Builder extra(Map<String, String> extra) {
            this.extra = extra;
            return this;
        }

        public Builder followGameOrientation(boolean followGameOrientation) {
            this.followGameOrientation = followGameOrientation;
            return this;
        }

        public Builder netDetectTimes(int netDetectTimes) {
            this.netDetectTimes = netDetectTimes;
            return this;
        }

        public Builder optionalParams(Map<String, Object> optionalParams) {
            this.optionalParams = optionalParams;
            return this;
        }

        public Builder podId(String podId) {
            this.podId = podId;
            return this;
        }

        public Builder podInfo(PodInfo podInfo) {
            this.podInfo = podInfo;
            return this;
        }

        public Builder productId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder reservedId(String reservedId) {
            this.reservedId = reservedId;
            return this;
        }

        public Builder reset(boolean reset) {
            this.reset = reset;
            return this;
        }

        public Builder rotation(Rotation rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder roundId(String roundId) {
            this.roundId = roundId;
            return this;
        }

        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder sk(String sk) {
            this.sk = sk;
            return this;
        }

        public Builder streamListener(IStreamListener streamListener) {
            this.mStreamListener = streamListener;
            return this;
        }

        public Builder userExpireTime(long userExpireTime) {
            this.userExpireTime = userExpireTime;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder userTag(String userTag) {
            this.userTag = userTag;
            return this;
        }

        /**
         * Stored in videoStreamProfile, which the constructor passes to
         * CloudConfig.Builder.videoStreamProfileId.
         */
        public Builder videoStreamProfileId(int profileId) {
            this.videoStreamProfile = profileId;
            return this;
        }
    }
}
