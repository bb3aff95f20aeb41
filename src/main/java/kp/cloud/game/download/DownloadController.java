/*
 * Turns a measured game delay into a download speed ceiling in bytes per second, which
 * getSpeedPerSecond reads back. The constructor parses a JSON config of delay bands and falls back
 * to built-in tables when a part is missing or malformed. Each flushDelay call then picks the
 * first band that contains the delay. Without the speed-limit flag, the band's type steers a
 * ceiling shared through a static array: UP raises it by one step at most once per wait period,
 * DOWN lowers it by one step, and FIX uses the band's own value. With the flag set, the limit
 * table's fixed value applies directly.
 */
package kp.cloud.game.download;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import kp.cloud.game.net.AppInfoConfig;
import kp.cloud.game.utils.Logger;

import org.json.JSONObject;

public class DownloadController {
    /**
     * Band types, given in the first field of each speed table entry; FIX is also the only key
     * used in the shared ceiling array.
     */
    private static final int UP = 1;
    private static final int DOWN = 2;
    private static final int FIX = 0;

    /**
     * SPEED_UNIT turns configured kilobytes into bytes, and TIME_UNIT turns seconds into
     * milliseconds.
     */
    private static final int SPEED_UNIT = 1024;
    private static final int TIME_UNIT = 1000;
    private static final int DEFAULT_UP_TIME = 3; // s
    private static final int DEFAULT_SPEED_SETP = 512; // k
    private static final int DEFAULT_SPEED_START = 1024; // k
    /**
     * Limit table entries are min-max-limitKB with inclusive delay bounds; a limit of 0 is
     * reported as -1.
     */
    private static final String DEFAULT_LIMIT = "0-50-2048,51-100-1024,101-150-512,151-10000-0";
    /**
     * Speed table entries are type-min-max-limitKB, where type is 1 for UP, 2 for DOWN or 0 for
     * FIX; these strings apply when the JSON lacks the key, and the coded lists below apply when
     * parsing fails.
     */
    private static final String DEFAULT_SPEED = "1-0-50-10240,2-51-80-2048,2-81-100-1024,0-101-150-512,0-151-10000-0";
    /**
     * Static, so every controller shares one ceiling at key FIX; each constructor resets it to
     * 1,048,576 bytes (1 MiB/s).
     */
    private static final SparseArray<Long> speedHighCacheArr = new SparseArray(1);

    /**
     * time is the wait in milliseconds between UP steps, and setp is the step size in bytes.
     */
    private int time;
    private int setp;
    private int delay;
    /**
     * Last speed handed out; it starts at 0 and holds -1 after a band whose limit is 0.
     */
    private long curSpeed;
    private List<SpeedConfig> limitList;
    private List<SpeedConfig> list;
    /**
     * Moment the UP wait started; it is 0 at first, so the first UP call steps at once.
     */
    private long waitStartUpTime;

    public DownloadController(Context applicationContext) {
        speedHighCacheArr.put(FIX, 1024L * 1024);
        try {
            String downloadSpeedConfig = AppInfoConfig.getDownloadSpeed(applicationContext);
            JSONObject json = new JSONObject(downloadSpeedConfig);
            // With the default of 3 s this gives 3 * 1000 - 100 = 2900 ms.
            time = json.optInt("time", DEFAULT_UP_TIME) * TIME_UNIT - 100;
            setp = json.optInt("step", DEFAULT_SPEED_SETP) * SPEED_UNIT;
            try {
                list = new ArrayList<>();
                // One malformed entry, such as too few dashes or a non-number, discards the whole
                // list, so the built-in table below replaces it.
                String[] specialArr = json.optString("speed", DEFAULT_SPEED).split(",");
                for (int i = 0; i < specialArr.length; i++) {
                    String[] strArr = specialArr[i].split("-");
                    list.add(new SpeedConfig(Integer.parseInt(strArr[0]), Integer.parseInt(strArr[1]), Integer.parseInt(strArr[2]), Long.parseLong(strArr[3])));
                }
            } catch (Exception e) {
                Logger.error("DownloadController", e.getMessage());
                list = null;
            }
            try {
                limitList = new ArrayList<>();
                String[] limitArr = json.optString("limit", DEFAULT_LIMIT).split(",");
                for (int i = 0; i < limitArr.length; i++) {
                    String[] strArr = limitArr[i].split("-");
                    limitList.add(new SpeedConfig(Integer.parseInt(strArr[0]), Integer.parseInt(strArr[1]), Long.parseLong(strArr[2])));
                }
            } catch (Exception e) {
                Logger.error("DownloadController", e.getMessage());
                limitList = null;
            }
        } catch (Exception e) {
            Logger.error("DownloadController", e.getMessage());
            list = null;
            limitList = null;
        }
        // Zero or negative config values fall back to 512 KB steps (524,288 bytes) and 2900 ms
        // waits.
        if (setp <= 0) {
            setp = DEFAULT_SPEED_SETP * SPEED_UNIT;
        }
        if (time <= 0) {
            time = DEFAULT_UP_TIME * TIME_UNIT - 100;
        }
        if (list == null) {
            list = new ArrayList<>();
            list.add(new SpeedConfig(UP, 0, 50, 10 * 1024));
            list.add(new SpeedConfig(DOWN, 51, 80, 2 * 1024));
            list.add(new SpeedConfig(DOWN, 81, 100, 1 * 1024));
            list.add(new SpeedConfig(FIX, 101, 150, 512));
            list.add(new SpeedConfig(FIX, 151, 10000, 0));
        }
        if (limitList == null) {
            limitList = new ArrayList<>();
            limitList.add(new SpeedConfig(0, 50, 2 * 1024));
            limitList.add(new SpeedConfig(51, 100, 1 * 1024));
            limitList.add(new SpeedConfig(101, 150, 512));
            limitList.add(new SpeedConfig(151, 10000, 0));
        }
    }

    /**
     * Only the first band whose inclusive range holds the delay is used; a delay that fits no band
     * leaves curSpeed as it was.
     */
    public void flushDelay(boolean speedLimitEnable, int delay) {
        this.delay = delay;
        if (!speedLimitEnable) {
            for (int i = 0; i < list.size(); i++) {
                SpeedConfig speedConfig = list.get(i);
                if (delay >= speedConfig.min && delay <= speedConfig.max) {
                    long speed = speedHighCacheArr.get(FIX);
                    if (speedConfig.type == UP) {
                        // When the previous result was -1, the ceiling is halved before use.
                        if (curSpeed == -1) {
                            speedHighCacheArr.put(FIX, speedHighCacheArr.get(FIX) / 2);
                        } else {
                            // Steps at most once per time period; with the defaults, a ceiling of
                            // 1,048,576 becomes 1,572,864 after 2900 ms, capped at 10,485,760 for
                            // the 0-50 band.
                            if (System.currentTimeMillis() - waitStartUpTime >= time) {
                                long newSpeed = speedHighCacheArr.get(FIX) + setp;
                                speedHighCacheArr.put(FIX, newSpeed > speedConfig.limit ? speedConfig.limit : newSpeed);
                                waitStartUpTime = System.currentTimeMillis();
                            }
                        }
                        speed = speedHighCacheArr.get(FIX);
                    } else if (speedConfig.type == DOWN) {
                        if (curSpeed == -1) {
                            speedHighCacheArr.put(FIX, speedHighCacheArr.get(FIX) / 2);
                        }
                        // The step is applied on every call and the result is then clamped to no
                        // less than the band limit; with the defaults, 1,048,576 - 524,288 in the
                        // 51-80 band becomes that band's limit of 2,097,152.
                        long newSpeed = speedHighCacheArr.get(FIX) - setp;
                        speedHighCacheArr.put(FIX, newSpeed < speedConfig.limit ? speedConfig.limit : newSpeed);
                        speed = speedHighCacheArr.get(FIX);
                    } else if (speedConfig.type == FIX) {
                        // FIX bands leave the shared ceiling untouched.
                        speed = speedConfig.limit == 0 ? -1 : speedConfig.limit;
                    }
                    curSpeed = speed;
                    // Any non-UP band restarts the wait, so UP growth resumes only a full period
                    // later.
                    if (speedConfig.type != UP) {
                        waitStartUpTime = System.currentTimeMillis();
                    }
                    return;
                }
            }
        } else {
            // Limit mode reads the fixed table and leaves the shared ceiling and the wait time as
            // they are.
            for (int i = 0; i < limitList.size(); i++) {
                SpeedConfig speedConfig = limitList.get(i);
                if (delay >= speedConfig.min && delay <= speedConfig.max) {
                    curSpeed = speedConfig.limit == 0 ? -1 : speedConfig.limit;
                    return;
                }
            }
        }
    }

    /**
     * Bytes per second from the last matching flushDelay, or -1 for a zero-limit band; 0 before
     * any band has matched.
     */
    public long getSpeedPerSecond() {
        return curSpeed;
    }

    /**
     * One delay band; the three-argument form always uses type FIX, and limit is stored in bytes.
     */
    class SpeedConfig {
        private int type;
        private int min;
        private int max;
        private long limit;

        public SpeedConfig(int type, int min, int max, long limit) {
            super();
            this.type = type;
            this.min = min;
            this.max = max;
            this.limit = limit * SPEED_UNIT;
        }

        public SpeedConfig(int min, int max, long limit) {
            super();
            this.type = FIX;
            this.min = min;
            this.max = max;
            this.limit = limit * SPEED_UNIT;
        }
    }
}
