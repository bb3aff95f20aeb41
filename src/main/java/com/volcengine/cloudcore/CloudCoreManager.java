/*
 * Keeps one process-wide manager that owns the single core engine. init stores the config and, for
 * BYTE_RTC, creates a ByteRtcEngine and starts its initialization, reporting through a
 * CoreInitCallback wrapper. For any other engine type it only logs, and the engine field keeps
 * whatever it held. detectDelay and setCoreEngineListener pass through to the engine and do
 * nothing while no engine exists, so a listener set before init is dropped.
 */
package com.volcengine.cloudcore;

import com.volcengine.androidcloud.common.api.InitCallBack;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.coreengine.ByteRtcEngine;
import com.volcengine.cloudcore.coreengine.ICoreEngine;
import com.volcengine.cloudcore.coreengine.ICoreEngineListener;

public final class CloudCoreManager {

	/**
	 * The holder class is loaded only when getInstance first runs, so the single instance is built
	 * lazily by the JVM's class initialization.
	 */
	private final static class InstanceHolder {
		private static final CloudCoreManager INSTANCE = new CloudCoreManager();
	}

	public static CloudCoreManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private ICoreEngine coreEngine;
	private CoreConfig  config;
	final   String      TAG = CloudCoreManager.class.getSimpleName();

	private CloudCoreManager() {
	}

	public void detectDelay() {
		if (coreEngine != null) {
			coreEngine.detectDelay();
		}
	}

	public ICoreEngine getCoreEngine() {
		return coreEngine;
	}

	private boolean isEngineInitialized() {
		if (coreEngine == null) {
			return false;
		} else {
			return coreEngine.isInit();
		}
	}

	public void init(CoreConfig coreConfig, InitCallBack initCallBack) {
		AcLog.i(TAG, coreConfig.toString());
		// init is rejected with code 1001 only once the current engine reports isInit. An engine
		// that exists but never finished initializing is replaced below.
		if (isEngineInitialized()) {
			initCallBack.fail(1001, "core engine has been initialed");
			return;
		}

		this.config = coreConfig;
		// 目前只有byterctc 这个引擎
		if (coreConfig.getEngineType() == EngineType.BYTE_RTC) {
			ByteRtcEngine engine = new ByteRtcEngine();
			coreEngine = engine;
			engine.init(config, new CoreInitCallback(this, initCallBack));
		} else {
			AcLog.e(TAG, "未知的内核类型");
		}
	}

	public void setCoreEngineListener(ICoreEngineListener listener) {
		if (coreEngine != null) {
			coreEngine.setCoreEngineListener(listener);
		}
	}


}
