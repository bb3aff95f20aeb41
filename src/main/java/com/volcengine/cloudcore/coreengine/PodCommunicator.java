/*
 * Holds constants only, with no logic: the JSON key "data", the acknowledgement wait time, a
 * keyboard protocol version string, command codes for pod messages, and vibration types.
 */
package com.volcengine.cloudcore.coreengine;

public class PodCommunicator {
    private static final String TAG = "PodCommunicator";
    /**
     * 5 * 1000 = 5000 milliseconds.
     */
    public static final long MESSAGE_ACK_WAIT_TIME = 5 * 1000;
    public static final String KEYBOARD_PROTOCOL_VER = "3";

    // json data字段
    public static final String DATA = "data";
    // 检测网络延时返回
    public static final int CMD_DETECT_NET_DELAY_REPLY = 0x100;
    /**
     * 0xFF is 255, so this code sits just below the network delay reply's 0x100, which is 256.
     */
    public static final int CMD_DETECT_TOUCH_DELAY_REPLY = 0xFF;

    // 通用的channel
    public static final int CMD_COMMON_DATA_CHANNEL = 0x200;

    /**
     * Command codes must stay unique. The values 4, 11, 13, 14 and 17 to 19 are not assigned in
     * this table.
     */
    public static final int CMD_INPUT_START = 0;
    public static final int CMD_INPUT_SHOW = 1;
    public static final int CMD_INPUT_DESTROY = 2;
    // 通知屏幕旋转方向
    public static final int CMD_SCREEN_ROTATION = 3;
    // 上报手机实例的能力信息
    public static final int CMD_MSG_SDK = 5;
    // 停止振动
    public static final int CMD_VIBRATOR_STOP = 7;
    // start vibrate
    public static final int CMD_VIBRATOR_START = 6;
    // Pod退出
    public static final int CMD_POD_EXIT = 8;
    // 启动位置
    public static final int CMD_START_LOCATION_REQUEST = 9;
    // 停止位置
    public static final int CMD_STOP_LOCATION_REQUEST = 10;
    // 麦克风开关
    public static final int CMD_MIC_SWITCH_REQUEST = 12;
    // 通讯录同步
    public static final int CMD_CONTACT_SYNC = 15;
    // 粘贴板同步
    public static final int CMD_CLIPBOARD_SYNC = 16;
    // 修改手机清晰度指令
    public static final int CMD_CLARITY_INDEX = 20;

    // 消息通道
    public static final int CMD_MESSAGE_CHANNEL = 21;

    /**
     * These vibration types are a separate set from the command codes, so type 1 here is unrelated
     * to CMD_INPUT_SHOW.
     */
    public static final int VIBRATE_TYPE_ONESHOT = 1;
    public static final int VIBRATE_TYPE_WAVE_FORM = 2;
}
