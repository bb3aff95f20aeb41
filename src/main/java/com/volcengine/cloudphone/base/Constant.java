/*
 * Shared constants for this package. They hold the string keys used for request parameters, such
 * as ids, screen size and orientation, location, app and device data, and sensor and feature
 * switches. They also hold integer codes for server environment, product type, stop reason and
 * player status, and the string values for rotation and scene type.
 */
package com.volcengine.cloudphone.base;

public class Constant {
    // service id
    public static final String PARAM_SERVICE_ID = "service_id";
    // user id
    public static final String PARAM_USER_ID = "user_id";
    // machine id
    public static final String PARAM_POD_ID = "pod_id";
    /**
     * Parameter key strings, kept as they appear in requests.
     */
    public static final String PARAM_CANARY = "canary";
    public static final String PARAM_DC = "dc";
    // app id
    public static final String PARAM_APP_ID = "app_id";
    // app name
    public static final String PARAM_APP_NAME = "app_name";
    public static final String PARAM_APP_CHANNEL = "app_channel";
    // 屏幕分辨率宽度
    public static final String PARAM_WIDTH = "width";
    // 屏幕分辨率高度
    public static final String PARAM_HEIGHT = "height";
    // 屏幕方向
    public static final String PARAM_ORIENTATION = "orientation";
    // 经度
    public static final String PARAM_LONGITUDE = "longitude";
    // 纬度
    public static final String PARAM_LATITUDE = "latitude";
    // app版本号
    public static final String PARAM_VERSION_CODE = "version_code";
    // 设备唯一标识
    public static final String PARAM_DEVICE_ID = "device_id";
    public static final String PARAM_PLATFORM = "platform";
    // 是否使用本地键盘
    public static final String PARAM_ENABLE_LOCAL_KEYBOARD = "enable_local_keyboard";
    // 是否开启重力感应
    public static final String PARAM_GRAVITY_SENSOR = "gravity_sensor";
    // 是否开启陀螺仪
    public static final String PARAM_GYROSCOPE_SENSOR = "gyroscope_sensor";
    // 是否开启振动
    public static final String PARAM_VIBRATOR = "vibrator";
    // 是否开启加速
    public static final String PARAM_ACCELERATOR_SENSOR = "accelerator_sensor";
    // 是否开启磁感应
    public static final String PARAM_MAGNETIC_SENSOR = "magnetic_sensor";
    // 是否开启定位
    public static final String PARAM_LOCATION_SERVICE = "location_service";
    // 游戏输入的旋转方向
    public static final String PARAM_ROTATION = "rotation";

    public static final String PARAM_USER_EXPIRE_TIME = "expire_time"; //用户过期时间

    public static final String PARAM_PRODUCT_TYPE = "product_type";

    /**
     * Key names for a normal flag and a reason entry.
     */
    public static final String KEY_NORMAL = "normal";
    public static final String KEY_REASON = "reason";

    /**
     * Server environment codes, numbered from 0 to 4.
     */
    public static final int SERVER_ENV_BOE = 0;     // boe 环境
    public static final int SERVER_ENV_ONLINE = 1;  // online 环境
    public static final int SERVER_ENV_VA = 2;      // online VA 环境
    public static final int SERVER_ENV_VOLCANIC_BOE = 3;
    public static final int SERVER_ENV_VOLCANIC_ONLINE = 4;

    /**
     * Product type codes from 1 to 3.
     */
    public static final int TYPE_CLOUD_GAME = 1;    // 云游戏类型
    public static final int TYPE_CLOUD_PC = 2;      // 电脑类型
    public static final int TYPE_CLOUD_PHONE = 3;   // 云手机类型

    /**
     * Stop reason codes; a user-initiated stop uses 255.
     */
    public static final int REASON_TIME_OVER = 2;   // 服务到时
    public static final int REASON_USER_STOP = 255; // 用户主动停止

    // 横竖屏
    public static final String ROTATION_PORTRAIT = "portrait";
    public static final String ROTATION_LANDSCAPE = "landscape";

    /**
     * Scene type strings that tell the phone scene from the game scene.
     */
    public static final String SCENE_TYPE_PHONE = "scene_type_phone";
    public static final String SCENE_TYPE_GAME = "scene_type_game";

    /**
     * Status values are distinct powers of two (1, 2, 4, 8), and CloudManagerEngineListener sets
     * STARTED and PAUSED through setStatus.
     */
    public static final int IDLE = 1;
    public static final int INITIALIZED = 2;
    public static final int STARTED = 4;
    public static final int PAUSED = 8;
}
