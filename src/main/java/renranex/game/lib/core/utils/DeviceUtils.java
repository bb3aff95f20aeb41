/*
 * Reads device identity, network and build values from Android APIs, each getter on its own. The
 * identity and Wi-Fi getters catch every Throwable and return null, while the Build getters return
 * static fields. All display values come from one metrics helper.
 */
package renranex.game.lib.core.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.UUID;

/**
 * The phone's identity and build facts, for analytics and the cloud device's mock info. A value that
 * is not permitted or not present is null.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceUtils {

    /** A stable id: the Android id, else a random one (AppInfo keeps it). */
    public static String getDeviceId(Context context) {
        String id = getAndroidId(context);
        // When the Android id is null or empty, each call returns a new random UUID, so the caller
        // must store it to keep the id stable.
        return id != null && !id.isEmpty() ? id : UUID.randomUUID().toString();
    }

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
            return null;
        }
    }

    public static String getIMEI(Context context) {
        try {
            // Without the phone-state permission, getDeviceId throws SecurityException, which ends
            // here as null; a null TelephonyManager's NullPointerException ends the same way.
            return telephony(context).getDeviceId();
        } catch (Throwable t) {
            return null;
        }
    }

    public static String getIMSI(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (Throwable t) {
            return null;
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static WifiInfo wifi(Context context) {
        try {
            // WifiManager is taken from the application context. A null manager or any failure
            // gives a null WifiInfo, so all three Wi-Fi getters then return null.
            return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        } catch (Throwable t) {
            return null;
        }
    }

    public static String getWifiName(Context context) {
        WifiInfo info = wifi(context);
        return info != null ? info.getSSID() : null;
    }

    public static String getBSSID(Context context) {
        WifiInfo info = wifi(context);
        return info != null ? info.getBSSID() : null;
    }

    public static String getWifiMacAddress(Context context) {
        WifiInfo info = wifi(context);
        return info != null ? info.getMacAddress() : null;
    }

    public static String getSERIAL() {
        try {
            // Build.getSerial needs API 26 and a permission; a missing method or a
            // SecurityException falls back to the static Build.SERIAL.
            return Build.getSerial();
        } catch (Throwable t) {
            return Build.SERIAL;
        }
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceBoard() {
        return Build.BOARD;
    }

    public static String getDeviceDevice() {
        return Build.DEVICE;
    }

    public static String getDeviceFingerprint() {
        return Build.FINGERPRINT;
    }

    public static String getDeviceProduct() {
        return Build.PRODUCT;
    }

    public static String getDeviceBootloader() {
        return Build.BOOTLOADER;
    }

    public static String getBuildId() {
        return Build.ID;
    }

    public static String getBuildHost() {
        return Build.HOST;
    }

    public static String getBuildTags() {
        return Build.TAGS;
    }

    public static String getBuildType() {
        return Build.TYPE;
    }

    public static String getVersionInc() {
        return Build.VERSION.INCREMENTAL;
    }

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getBuildLevel() {
        return Build.VERSION.SDK_INT;
    }

    private static DisplayMetrics metrics(Context context, boolean real) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // real picks the full display size; the window size is smaller whenever system bars take
        // up space.
        if (real) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics;
    }

    /** The screen's diagonal in inches. */
    public static double getPhysicsScreenSize(Context context) {
        DisplayMetrics m = metrics(context, true);
        // Pixels divided by dots per inch give inches per side. For example, 1080×2340 at 400 dpi
        // is 2.7 by 5.85 inches, a diagonal of about 6.44.
        return Math.hypot(m.widthPixels / m.xdpi, m.heightPixels / m.ydpi);
    }

    /** "width*height" in pixels. */
    public static String getResolution(Context context) {
        DisplayMetrics m = metrics(context, true);
        // Width and height follow the current rotation, so landscape swaps them, for example
        // '2340*1080'.
        return m.widthPixels + "*" + m.heightPixels;
    }

    public static int getRealMetricWidth(Activity activity) {
        return metrics(activity, true).widthPixels;
    }

    public static int getRealMetricHeight(Activity activity) {
        return metrics(activity, true).heightPixels;
    }

    public static int getWindowWidth(Activity activity) {
        return metrics(activity, false).widthPixels;
    }

    public static int getWindowHeigh(Activity activity) {
        // Window metrics leave out system bars, so these values can be smaller than the real width
        // and height.
        return metrics(activity, false).heightPixels;
    }
}
