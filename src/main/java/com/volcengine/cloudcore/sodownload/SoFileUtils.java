/*
 * Helpers for the native-library downloader: reading the device's primary CPU ABI string and
 * computing a file's MD5 as lowercase hex. getPrimaryCpuAbi backs SoDownloader's ABI fallback, and
 * computeMd5 backs its integrity check.
 */
package com.volcengine.cloudcore.sodownload;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.volcengine.androidcloud.common.log.AcLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SoFileUtils {
    /**
     * Returns "" rather than null when no ABI is found or any lookup throws, so callers can
     * compare or switch on the result directly.
     */
    public static String getPrimaryCpuAbi(Context context) {
        String abi = "";
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(
                    context.getPackageName(),
                    0);

            AcLog.d("Utils", "sdk:" + Build.VERSION.SDK_INT);
            // Below API 21 only the single CPU_ABI field is available.
            if (Build.VERSION.SDK_INT < 21) {
                abi = Build.CPU_ABI;
            } else {
                // With several supported ABIs the first, most preferred, is used; with one or
                // none, the app's own primary ABI is read instead.
                if (Build.SUPPORTED_ABIS.length > 1) {
                    abi = Build.SUPPORTED_ABIS[0];
                } else {
                    // Fall back to the hidden field holding the app's primary ABI
                    Class<?> appClazz = ApplicationInfo.class;
                    Field primaryCpuAbi = appClazz.getDeclaredField("primaryCpuAbi");
                    primaryCpuAbi.setAccessible(true);
                    abi = (String) primaryCpuAbi.get(appInfo);
                }
            }
        } catch (Exception e) {
            AcLog.d("Utils", "getPrimaryCpuAbi Exception " + e.getMessage());
            abi = "";
        }

        if (!TextUtils.isEmpty(abi)) {
            return abi;
        } else {
            return "";
        }
    }

    /**
     * Returns null when MD5 is unavailable or the file cannot be opened, and "" when reading
     * fails, so neither equals a real 32-character digest.
     */
    public static String computeMd5(File file) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException exception) {
            AcLog.e("Utils", "Exception while getting digest", exception);
            return null;
        }

        FileInputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException exception) {
            AcLog.e("Utils", "Exception while getting FileInputStream",
                    exception);
            return null;
        }

        byte[] buffer = new byte[8192];
        int read;
        try {
            // Feeds the file to the digest in 8 KB chunks until read reports end of stream.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            BigInteger bigInt = new BigInteger(1, md5sum);
            // BigInteger drops leading zeros, so a digest starting with byte 0x0f yields only 31
            // hex digits; %32s left-pads with a space, which becomes a 0, restoring 32 characters.
            return String.format("%32s", bigInt.toString(16)).replace(' ', '0');
        } catch (IOException e) {
            return "";
        } finally {
            try {
                is.close();
            } catch (IOException exception) {
                AcLog.e("Utils", "Exception on closing MD5 " + "input stream", exception);
            }
        }
    }
}
