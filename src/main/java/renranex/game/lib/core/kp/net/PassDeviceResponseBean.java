/*
 * Holds the parsed reply of a device application, filled by
 * RunnableApplyDevice.buildPassDeviceBean. run treats code 0 with non-null data as success and
 * code 10003 as no free device.
 */
package renranex.game.lib.core.kp.net;

import java.util.List;

public class PassDeviceResponseBean {

    /**
     * Absent in the reply gives -1, which run reports as a failure.
     */
    public int code; // 错误码
    public String msg;
    public long ts;
    public PassData data;

    @Override
    public String toString() {
        return "PassDeviceResponseBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", ts=" + ts +
                ", data=" + data +
                '}';
    }

    public static class PassData {
        public String iaas;
        public String deviceid; // 设备id
        public String devicetype; // 设备类型
        public String devicenum; // 设备序列号
        public int direction; // 设备默认方向
        public String ticket; // 本次请求标识
        public int mqtt;
        /**
         * Raw JSON value of resource as parsed, which may be an object, an array, a string or a
         * number.
         */
        public Object resource; // 资源
        public AppConfig appConfig;
    }

    public static class AppConfig {
        public int quality;
        public int voiceStatus;
        public List<VideoConfig> videoConfigs;
        /**
         * Filled from the reply keys trialDuration, touchTimeOut and gameTimeOut; -1 when a key is
         * absent.
         */
        public long availableTimeOut; //试玩时长
        public long foregroundTimeout; //前台游戏时长
        public long backgroundTimeout;  //后台游戏时长
    }

    public static class VideoConfig {
        /**
         * These fields are read with plain optInt, so an absent key gives 0 rather than the -1
         * used elsewhere.
         */
        public int quality;
        public int width;
        public int height;
        public int codeRate;
        public int minFrameRate;
        public int maxFrameRate;
        public int minDropFrame;
        public int maxDropFrame;
    }

}
