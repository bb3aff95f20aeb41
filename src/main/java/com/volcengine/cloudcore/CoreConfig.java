/*
 * Carries the immutable settings a core engine starts from. Values are collected through Builder,
 * and build checks them before copying them into the private constructor. CloudCoreManager.init
 * reads the engine type from it to choose which engine to create.
 */
package com.volcengine.cloudcore;

import android.content.Context;
import android.text.TextUtils;

import com.volcengine.cloudcore.bytertcengine.IByteRtcEngine;
import com.volcengine.cloudcore.bytertcengine.RtcInitInfo;

import java.security.InvalidParameterException;

public class CoreConfig {

	final private Context          mContext;
	final private String           mDeviceId;
	final private int              mNetDetectTimes;
	final private EngineType       mEngineType;
	final private IByteRtcEngine   mCoreEngine;
	// rtc 初始化信息
	final private RtcInitInfo      mRtcInitInfo;

	public Context getContext() {
		return mContext;
	}

	public IByteRtcEngine getCoreEngine() {
		return mCoreEngine;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public EngineType getEngineType() {
		return mEngineType;
	}

	public int getNetDetectTimes() {
		return mNetDetectTimes;
	}

	public RtcInitInfo getRtcInitInfo() {
		return mRtcInitInfo;
	}

	@Override
	public String toString() {
		return "CoreConfig{" +
				"mCoreEngine=" + mCoreEngine +
				", mContext=" + mContext +
				", mDeviceId='" + mDeviceId + '\'' +
				", mNetDetectTimes=" + mNetDetectTimes +
				", mEngineType=" + mEngineType +
				", mRtcInitInfo=" + mRtcInitInfo +
				'}';
	}

	private CoreConfig(Builder builder) {
		mContext = builder.context;
		mDeviceId = builder.deviceId;
		mEngineType = builder.engineType;
		mCoreEngine = builder.coreEngine;
		mNetDetectTimes = builder.netDetectTimes;
		mRtcInitInfo = builder.rtcInitInfo;
	}

	public static final class Builder {

		private Context        context;
		private String         deviceId;
		private EngineType     engineType;
		private IByteRtcEngine coreEngine;
		private RtcInitInfo    rtcInitInfo;
		/**
		 * Left at zero when netDetectTimes is never called.
		 */
		private int            netDetectTimes;

		/**
		 * context must be non-null and deviceId non-empty, and rtcInitInfo is required only when
		 * the engine type is BYTE_RTC. If neither byteRtcEngine nor engine was called, engineType
		 * stays null and build still succeeds.
		 */
		public CoreConfig build() {
			if (context == null) {
				throw new InvalidParameterException("context required.");
			}

			if (TextUtils.isEmpty(deviceId)) {
				throw new InvalidParameterException("deviceId required.");
			}

			if (engineType == EngineType.BYTE_RTC && rtcInitInfo == null) {
				throw new InvalidParameterException("rtcInitInfo required");
			}

			return new CoreConfig(this);
		}

		/**
		 * Supplying RTC init info also fixes the engine type, which is the only way to satisfy
		 * build's rtcInitInfo check.
		 */
		public Builder byteRtcEngine(RtcInitInfo rtcInitInfo) {
			this.rtcInitInfo = rtcInitInfo;
			this.engineType = EngineType.BYTE_RTC;
			return this;
		}

		public Builder context(Context context) {
			this.context = context;

			return this;
		}

		public Builder deviceId(String deviceId) {
			this.deviceId = deviceId;
			return this;
		}

		/**
		 * This also sets BYTE_RTC. For example, engine(x) without byteRtcEngine(info) makes build
		 * throw "rtcInitInfo required".
		 */
		public Builder engine(IByteRtcEngine coreEngine) {
			this.coreEngine = coreEngine;
			engineType = EngineType.BYTE_RTC;
			return this;
		}

		public Builder netDetectTimes(int netDetectTimes) {
			this.netDetectTimes = netDetectTimes;
			return this;
		}
	}


}
