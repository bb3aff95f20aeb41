/*
 * Picks the download folder, with a fallback, and checks whether it has room for a given number of
 * bytes.
 */
package com.renranex.kputils.common.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.renranex.kputils.x;

import java.io.File;

public class FileUtil {
    /**
     * Where downloads are saved: the app's external download folder, or its files folder when
     * there is no external storage.
     */
    public static File getDownloadDir(Context context) {
        // getExternalFilesDir returns null when external storage is not available.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        // The result is ignored; mkdirs returns false when the folder already exists, too.
        dir.mkdirs();
        return dir;
    }

    /**
     * Whether the download folder of the app given to x.Ext.init has room for the bytes.
     */
    public static boolean isDiskAvailable(long bytes) {
        // Before x.Ext.init, x.app() is null and the check falls back to the device's data
        // directory.
        File dir = x.app() != null ? getDownloadDir(x.app()) : Environment.getDataDirectory();
        return new StatFs(dir.getPath()).getAvailableBytes() >= bytes;
    }
}
