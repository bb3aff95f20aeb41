package com.sybedor.game;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jlsmkpybws37kp2.ggws";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bate";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";

  public static final Integer appSignPkg = 1;

  public static final Boolean enableNetIpMock = false; // 打开mock模式，通过网络获取本地ip及外网ip

  /*
   是否保存mock数据到本地 SharedPreference。
   */
  public static final Boolean enableSaveLocalMock = false;

  public static final Boolean isDebug = false;

  public static final String BUGLY_appId = "YOUR_BUGLY_APP_ID";
  public static final String BUGLY_channel = "channel1";


  public static final String SHENGQU_APP_KEY = null;
  public static final String SHENGQU_APP_ID = null;


  /**
   * 1 KP
   * 2 BD
   * 其他 DEFAULT
   */
  public static final Integer passVersion = 0x0c;


  public static final String yunGamePkgName = "com.jlsmkpybws37kp2.ggws";


  // 闪验
  public static final String SHANYAN_appId = null;
  public static final String SHANYAN_appKey = null;


  public static final Boolean supportHume = false;
  public static final Boolean supportOaid = false;

  public static final String APPLOG_appId = null;
  public static final String APPLOG_channel = null;


  public static final String SANQI_APP_KEY = "YOUR_SANQI_APP_KEY";

  public static final String appVersionName = "1.1.3.12.10";

}
