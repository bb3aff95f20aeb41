/*
 * String keys for SDK methods. Each key is the method name, a '$', then the parameter type simple
 * names joined by '_'. A no-argument method ends with a bare '$', and an array appears as the
 * element type plus $array. Because overloads differ only after the '$', each key picks out one
 * overload. ResponseMethodName and RequestMethodName share many identical values.
 * MicroPlatformConfig holds plain names with no suffix. Interface fields are implicitly public
 * static final and nested interfaces implicitly static, so callers read them as
 * SDKMethodNameConstant.RequestMethodName.LOGIN$Context_SQResultListener.
 */
package com.belvazo.msdk;

/**
 * sdk方法名常量类
 */
public interface SDKMethodNameConstant {
	/** sdk库方法响应方法名 */
	interface ResponseMethodName {
		/** performFeature */
		public static final String PERFORM_FEATURE$Context_String_Object_SQResultListener = "performFeature$Context_String_Object_SQResultListener";

		/** showExitDailog */
		public static final String SHOW_EXIT_DAILOG$Context_SQResultListener = "showExitDailog$Context_SQResultListener";

		/** logout */
		public static final String LOGOUT$Context_SQResultListener = "logout$Context_SQResultListener";

		/**
		 * Same string as RequestMethodName.INIT$Context_String_SQResultListener. init and initCore
		 * below have identical parameter shapes and differ only in the method name.
		 */
		public static final String INIT$Context_String_SQResultListener = "init$Context_String_SQResultListener";

		public static final String INIT_CORE$Context_String_SQResultListener = "initCore$Context_String_SQResultListener";

		/** login */
		public static final String LOGIN$Context_SQResultListener = "login$Context_SQResultListener";

		/** changeAccount */
		public static final String CHANGE_ACCOUNT$Context_SQResultListener = "changeAccount$Context_SQResultListener";

		/** 支付 */
		public static final String PAY$Context_String_String_String_String_String_String_String_String_int_float_int_SQResultListener = "pay$Context_String_String_String_String_String_String_String_String_int_float_int_SQResultListener";

		/** 设置返回游戏登录回调 */
		public static final String SET_BACK_TO_GAME_LOGIN_LISTENER$SQResultListener = "setBackToGameLoginListener$SQResultListener";

		/** 设置切换账号监听器 */
		public static final String SET_SWITCH_ACCOUNT_LISTENER$SQResultListener= "setSwitchAccountListener$SQResultListener";


		/** 初始化语音sdk */
		public static final String SPEECH_INIT$Context_SQResultListener = "speechInit$Context_SQResultListener";

		/** 进入语音聊天室 */
		public static final String JOIN_LIVESHOW_ROOM$Map_SQResultListener = "joinLiveshowRoom$Map_SQResultListener";

		/** 离开语音聊天室 */
		public static final String LEAVE_LIVESHOW_ROOM$Map_SQResultListener = "leaveLiveshowRoom$Map_SQResultListener";

		/** 执行语音聊天室功能 */
		public static final String PERFORM_LIVESHOW_FEATURE$Map_SQResultListener = "performLiveshowFeature$Map_SQResultListener";

		/** 语音聊天室状态回调 */
		public static final String ON_STATUS_UPDATE_LISTENER$Context_SQResultListener = "onStatusUpdateListener$Context_SQResultListener";


		/** 语音聊天室用户加入房间回调 */
		public static final String ON_JOIN_ROOM_LISTENER$Context_SQResultListener = "onJoinRoomListener$Context_SQResultListener";

		/** 语音聊天室用户退出房间回调 */
		public static final String ON_QUIT_ROOM_LISTENER$Context_SQResultListener = "onQuitRoomListener$Context_SQResultListener";

		/** 用户说话回调 */
		public static final String ON_MEMBER_VOICE_LISTENER$Context_SQResultListener = "onMemberVoiceListener$Context_SQResultListener";

		/** 设置语音聊天室变声通知回调 */
		public static final String SET_LIVESHOW_VOICE_CHANGE_CALLBACK$SQResultListener = "setLiveshowVoiceChangeCallback$SQResultListener";

		/** 设置语音聊天室被销毁通知回调 */
		public static final String SET_LIVESHOW_DESTROY_CALLBACK$SQResultListener = "setLiveshowDestroyCallback$SQResultListener";


		/** 分享 */
		public static final String SHARE$String_SQResultListener = "share$String_SQResultListener";
		/**
		 * Two-String overload of share. Its key differs from share$String_SQResultListener only by
		 * the extra String_ before SQResultListener.
		 */
		public static final String SHARE$String_String_SQResultListener = "share$String_String_SQResultListener";

		/** 分享 */
		public static final String SHARE$ShareMessage_SQResultListener = "share$ShareMessage_SQResultListener";


		/** 设置截屏回调*/
		public static final String SET_SCREENSHOT_LISTENER$IScreenshotListener ="setScreenshotListener$IScreenshotListener";

	}

	/**
	 * Several entries here hold exactly the same string as a ResponseMethodName entry, e.g.
	 * LOGIN$Context_SQResultListener and PERFORM_FEATURE$Context_String_Object_SQResultListener.
	 */
	interface RequestMethodName {
		/** 创建角色 */
		String CREAT_ROLE$Context_String = "creatRole$Context_String";
		/** 升级角色 */
		String UPGRADE_ROLE_INFO$HashMap = "upgradeRoleInfo$HashMap";
		/** 创建角色信息 **/
		String CREAT_ROLE_INFO$HashMap = "creatRoleInfo$HashMap";
		/** 提交角色信息 **/
		String SUBMIT_ROLE_INFO$HashMap = "submitRoleInfo$HashMap";
		/** 初始化语音sdk*/
		String SPEECH_INIT$Context_SQResultListener = "speechInit$Context_SQResultListener";
		/**
		 * The suffix follows parameter order: String, then int, then int.
		 */
		String JOIN_NATIONAL_ROOM$String_int_int = "joinNationalRoom$String_int_int";
		/** 加入队伍频道*/
		String JOIN_TEAM_ROOM$String_int = "joinTeamRoom$String_int";
		/**
		 * Same shape as the startActivity(Intent) override in MainActivity.
		 */
		String START_ACTIVITY$Intent = "startActivity$Intent";
		/**
		 * Same shape as MainActivity's startActivityForResult(Intent, int) override.
		 */
		String START_ACTIVITY_FOR_RESULT$Intent_int = "startActivityForResult$Intent_int";
		/** 生命周期回调*/
		String ON_RESUME$ = "onResume$";
		/**
		 * Like onResume$, each no-argument lifecycle key ends with a bare '$'.
		 */
		String ON_PAUSE$ = "onPause$";
		String ON_STOP$ = "onStop$";
		String ON_RESTART$ = "onRestart$";
		String ON_START$ = "onStart$";
		String ON_DESTROY$ = "onDestroy$";
		/**
		 * MainActivity's onActivityResult(int, int, Intent) has exactly this shape.
		 */
		String ON_ACTIVITY_RESULT$int_int_Intent = "onActivityResult$int_int_Intent";
		String ON_NEW_INTENT$Intent = "onNewIntent$Intent";
		/**
		 * Configuration appears by simple name only; no key in this file includes a package name.
		 */
		String ON_CONFIGURATION_CHANGED$Configuration = "onConfigurationChanged$Configuration";
		/**
		 * Arrays are written as element type plus $array, so String[] becomes String$array and
		 * int[] becomes int$array. The suffix reads int, String[], int[].
		 */
		String ON_REQUEST_PERMISSIONS_RESULT$int_String$array_int$array = "onRequestPermissionsResult$int_String$array_int$array";
		/**
		 * Split across two lines, but still a single string value like the others.
		 */
		String ON_WINDOW_FOCUS_CHANGED$boolean =
				"onWindowFocusChanged$boolean";
		String QUIT_ROOM$String_int = "quitRoom$String_int";
		/** 麦克风、扬声器控制*/
		String OPEN_MIC$ = "openMic$";
		String CLOSE_MIC$ = "closeMic$";
		String OPEN_SPEAKER$ = "openSpeaker$";
		String CLOSE_SPEAKER$ = "closeSpeaker$";
		/**
		 * Takes one int. The matching getters GET_MIC_LEVEL and GET_SPEAKER_VOLUME sit in
		 * MicroPlatformConfig without a suffix.
		 */
		String SET_MIC_LEVEL$int = "setMicLevel$int";
		String SET_SPEAKER_VOLUME$int = "setSpeakerVolume$int";
		String ENABLE_SPEAKER_ON$boolean = "enableSpeakerOn$boolean";
		/**
		 * Two parameters, int then boolean.
		 */
		String FORBID_MEMBER_VOICE$int_boolean = "forbidMemberVoice$int_boolean";
		/** 初始化*/
		String INIT$Context_String_SQResultListener = "init$Context_String_SQResultListener";
		/**
		 * Same parameter shape as INIT above; only the method name differs.
		 */
		String INIT_CORE$Context_String_SQResultListener = "initCore$Context_String_SQResultListener";
		/** 登陆登出*/
		String LOGIN$Context_SQResultListener = "login$Context_SQResultListener";
		String LOGOUT$Context_SQResultListener = "logout$Context_SQResultListener";
		/** 切换账号*/
		String CHANGE_ACCOUNT$Context_SQResultListener = "changeAccount$Context_SQResultListener";
		/** 支付*/
		String PAY$Context_String_String_String_String_String_String_String_String_int_float_int_SQResultListener = "pay$Context_String_String_String_String_String_String_String_String_int_float_int_SQResultListener";
		/**
		 * Matches the performFeature calls in MainActivity: Context, a String key, a String passed
		 * where an Object is declared, and null for the listener.
		 */
		String PERFORM_FEATURE$Context_String_Object_SQResultListener = "performFeature$Context_String_Object_SQResultListener";
		/**
		 * Constant names come from camelCase, with an underscore before each capital. So
		 * performFeatureBBS gives PERFORM_FEATURE_B_B_S and performFeatureVPlayer gives
		 * PERFORM_FEATURE_V_PLAYER.
		 */
		String PERFORM_FEATURE_B_B_S$ = "performFeatureBBS$";
		String PERFORM_FEATURE_V_PLAYER$ = "performFeatureVPlayer$";
		/**
		 * poll takes no arguments, hence the bare '$'.
		 */
		String POLL$ = "poll$";
		String SET_BACK_TO_GAME_LOGIN_LISTENER$SQResultListener = "setBackToGameLoginListener$SQResultListener";
		/**
		 * Same string as the ResponseMethodName entry. MainActivity's setSwitchAccountListener
		 * call in onCreate has this shape.
		 */
		String SET_SWITCH_ACCOUNT_LISTENER$SQResultListener= "setSwitchAccountListener$SQResultListener";
		String SET_SCREENSHOT_LISTENER$IScreenshotListener ="setScreenshotListener$IScreenshotListener";
		/** 语音聊天室*/
		String JOIN_LIVESHOW_ROOM$Map_SQResultListener = "joinLiveshowRoom$Map_SQResultListener";
		String LEAVE_LIVESHOW_ROOM$Map_SQResultListener = "leaveLiveshowRoom$Map_SQResultListener";
		String PERFORM_LIVESHOW_FEATURE$Map_SQResultListener = "performLiveshowFeature$Map_SQResultListener";
		String ON_STATUS_UPDATE_LISTENER$Context_SQResultListener = "onStatusUpdateListener$Context_SQResultListener";
		String ON_JOIN_ROOM_LISTENER$Context_SQResultListener = "onJoinRoomListener$Context_SQResultListener";
		String ON_QUIT_ROOM_LISTENER$Context_SQResultListener = "onQuitRoomListener$Context_SQResultListener";
		String ON_MEMBER_VOICE_LISTENER$Context_SQResultListener = "onMemberVoiceListener$Context_SQResultListener";
		String SET_LIVESHOW_VOICE_CHANGE_CALLBACK$SQResultListener = "setLiveshowVoiceChangeCallback$SQResultListener";
		String SET_LIVESHOW_DESTROY_CALLBACK$SQResultListener = "setLiveshowDestroyCallback$SQResultListener";
		/** 分享*/
		String SHARE$String_SQResultListener = "share$String_SQResultListener";
		String SHARE$String_String_SQResultListener = "share$String_String_SQResultListener";
		String SHARE$ShareMessage_SQResultListener = "share$ShareMessage_SQResultListener";
		/**
		 * Digits stay attached to the preceding word, and each capital of CP gets its own
		 * underscore, giving SEND_LOG_BASE4_C_P.
		 */
		String SEND_LOG_BASE4_C_P$String = "sendLogBase4CP$String";
		String SEND_LOG_PLAT4_C_P$String = "sendLogPlat4CP$String";
		String SHOW_EXIT_DAILOG$Context_SQResultListener = "showExitDailog$Context_SQResultListener";

		/**
		 * The byte[] parameter becomes byte$array; the digits in the method name stay joined to
		 * SEND in the constant name.
		 */
		String SEND37_DATA$byte$array = "send37Data$byte$array";
		String SET37_DATA_LISTENER$DataListener = "set37DataListener$DataListener";
		String REPORT_M_DEV$String = "reportMDev$String";
		String SET_SERVER_INFO$String = "setServerInfo$String";
		/**
		 * Boolean here is the boxed type, so the suffix is capitalised, unlike the primitive
		 * boolean in ENABLE_SPEAKER_ON$boolean.
		 */
		String SET_DEBUG$Boolean = "setDebug$Boolean";
		String SET_CONTEXT$Context = "setContext$Context";
		String SEND_LOG_NO_DEBUG$String = "sendLogNoDebug$String";
		/**
		 * sendLog has two overloads. The suffixes String_int and String keep them apart, and the
		 * constant names mirror that.
		 */
		String SEND_LOG$String_int = "sendLog$String_int";
		String SEND_LOG$String = "sendLog$String";
		/**
		 * Parameters String, String, HashMap. The suffix names HashMap, whereas the liveshow keys
		 * name Map.
		 */
		String TRACK$String_String_HashMap = "track$String_String_HashMap";
		String SHOW_U_AGREEMENT$Context = "showUAgreement$Context";
		String SHOW_S_Q_PERSONAL_DIALOG$Context = "showSQPersonalDialog$Context";
		String SHOW_S_Q_WEB_DIALOG$String = "showSQWebDialog$String";
	}

	/**
	 * Bare method names with no '$' suffix, so these carry no parameter shape.
	 */
	interface MicroPlatformConfig {
		String IS_SUPPORT_PLUGIN = "isSupportPlugin";
		/**
		 * Same name as the no-argument getAppConfig call MainActivity makes for its config button.
		 */
		String GET_APP_CONFIG = "getAppConfig";
		String TEST_MIC = "testMic";
		String GET_MIC_LEVEL = "getMicLevel";
		String GET_SPEAKER_VOLUME = "getSpeakerVolume";
	}

}
