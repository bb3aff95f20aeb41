/*
 * Reports device facts: build fields from android.os.Build, display size and density, total memory
 * and CPU details. The memory and CPU readers parse the kernel's /proc/meminfo and /proc/cpuinfo
 * text line by line and fill small public holder classes. Memory falls back to ActivityManager
 * when the file yields nothing, and CPU frequencies come from per-core sysfs files. The
 * no-argument screen size methods rely on Utils to supply the Application.
 */
package com.volcengine.androidcloud.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.volcengine.androidcloud.common.log.AcLog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class DeviceInfoUtils {
    private static final String TAG = "DeviceInfoUtils";

    public static String getDeviceModel() {
        // Formatting with %s turns a null model into the text "null" rather than returning null.
        return String.format("%s", Build.MODEL);
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getOsSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        // A null context yields 0 rather than throwing.
        if (context == null) return 0;
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度（像素）
     */
    public static int getScreenHeight(Context context) {
        if (context == null) return 0;
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取dpi
     */
    public static int getScreenDpi(Context context) {
        if (context == null) return 0;
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Reads the full physical display height through getRealSize on API 17 and above; older
     * releases fall back to getSize, which excludes decor areas. Returns -1 if the window service
     * is unavailable.
     */
    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) Utils.getApp()
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return -1;
        }
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        AcLog.d(TAG, "getScreenHeight" + point.y);
        return point.y;
    }

    /**
     * Takes the same path as the no-argument getScreenHeight but returns the x size.
     */
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) Utils.getApp()
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return -1;
        }
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        AcLog.d(TAG, "getScreenWidth" + point.x);
        return point.x;
    }

    /**
     * Returns total memory in kilobytes. A line such as "MemTotal: 3882348 kB" is lower-cased and
     * split on the colon; after dropping "kb" and trimming, "3882348" remains.
     */
    public static MemInfo getMemInfo(Context context) {
        String memInfoStr = null;
        try (RandomAccessFile localRandomAccessFile = new
                RandomAccessFile("/proc/meminfo", "r")) {
            String line = null;
            while ((line = localRandomAccessFile.readLine()) != null) {
                String currentLine = line.toLowerCase(Locale.getDefault());
                // The loop keeps scanning after a match, so the last memtotal line wins.
                if (currentLine.contains("memtotal")) {
                    List<String> memTotalList = new ArrayList<String>(Arrays.asList(currentLine.split(":")));
                    if (memTotalList.size() >= 2) {
                        memInfoStr = memTotalList.get(1).replace("kb", "").trim();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This fallback runs when the file is unreadable or has no usable line. totalMem is in
        // bytes, so dividing by 1024 keeps the kilobyte unit. Without an ActivityManager, the
        // fresh MemoryInfo stays 0.
        if (memInfoStr == null || memInfoStr.isEmpty()) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            if (activityManager != null) {
                activityManager.getMemoryInfo(outInfo);
            }
            memInfoStr = String.valueOf(outInfo.totalMem / 1024l);
        }

        MemInfo memInfo = new MemInfo();
        // Throws NumberFormatException if the parsed field is not a plain integer.
        memInfo.memTotal = Long.parseLong(memInfoStr);
        return memInfo;
    }


    /**
     * The model comes from the "Hardware" line, matched case-insensitively but keeping the
     * original text after the colon. Each line containing lower-case "processor" counts one core,
     * so entries processor 0 to 7 give 8.
     */
    public static CpuInfo getCpuInfo() {
        CpuInfo result = new CpuInfo();
        try (RandomAccessFile raf = new RandomAccessFile("/proc/cpuinfo", "r")) {
            String line;
            int coreCount = 0;
            while ((line = raf.readLine()) != null) {
                String currentLine = line.toLowerCase(Locale.getDefault());
                if (currentLine.contains("hardware")) {
                    final String[] split = line.split(":");
                    if (split.length >= 2) {
                        result.model = split[1].trim();
                    }
                }
                if (line.contains("processor")) {
                    coreCount++;
                }
            }
            // Set only after the whole file is read; an IOException leaves coreCount at 0.
            result.coreCount = coreCount;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // SUPPORTED_ABIS exists from API 21; earlier releases report the primary and secondary ABI
        // pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result.abis = Build.SUPPORTED_ABIS;
        } else {
            result.abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
        result.frequency = getCpuFrequency();
        return result;
    }

    /**
     * Returns one entry per matching cpu directory, read from cpufreq/cpuinfo_max_freq. An entry
     * stays 0 when that file is missing, unreadable or fails to read. An unreadable cpu root gives
     * an empty array.
     */
    private static int[] getCpuFrequency() {
        final File cpuSysPath = new File("/sys/devices/system/cpu/");
        if (!cpuSysPath.exists() || !cpuSysPath.canRead()) {
            return new int[0];
        }
        File[] listFiles = cpuSysPath.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Matches cpu0 through cpu9, skipping entries such as cpufreq or cpuidle.
                return name.matches("cpu[0-9]");
            }
        });

        int[] results = new int[listFiles.length];
        for (int i = 0; i < listFiles.length; i++) {
            final File branchPath = new File(listFiles[i].getPath() + "/cpufreq/cpuinfo_max_freq");
            if (branchPath.exists() && branchPath.canRead()) {
                try (Scanner scanner = new Scanner(branchPath)) {
                    results[i] = scanner.nextInt();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return results;
    }

    public static class MemInfo {
        public long memTotal;
    }

    /**
     * Filled by getCpuInfo. Frequency indexes follow listFiles order, which the file API does not
     * promise to sort by core number.
     */
    public static class CpuInfo {
        public String model;
        public String[] abis;
        public int coreCount;
        public int[] frequency;

        @Override
        public String toString() {
            return "CpuInfo{" +
                    "\"Model\":" + model +
                    ",\"ABIs\":" + Arrays.toString(abis) +
                    ",\"Frequency\":" + Arrays.toString(frequency) +
                    ",\"CoreCount\":" + coreCount +
                    '}';
        }
    }

    public static class GpuInfo {
        public String renderer;
        public String version;

        @Override
        public String toString() {
            return "GpuInfo{" +
                    "renderer='" + renderer + '\'' +
                    ", version='" + version + '\'' +
                    '}';
        }
    }

}
