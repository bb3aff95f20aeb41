/*
 * Reads and writes whole UTF-8 text files in the external storage root by name. Every operation
 * catches Throwable, so a failure shows only as false, as null or as no write.
 */
package renranex.game.lib.core.utils;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Small text files in the shared storage's root ("SD" files), which outlive the app. Without storage
 * access a read gives null and a write does nothing.
 */
public class FileUtils {
    private static File sdFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    public static boolean existSDFile(String name) {
        try {
            // isFile is false for a directory of that name, so only regular files count as
            // present.
            return sdFile(name).isFile();
        } catch (Throwable t) {
            return false;
        }
    }

    public static String readSDFile(String name) {
        try {
            return existSDFile(name) ? new String(Files.readAllBytes(sdFile(name).toPath()), StandardCharsets.UTF_8) : null;
        } catch (Throwable t) {
            return null;
        }
    }

    public static void writeSDFile(String name, String content) {
        try {
            // Files.write creates the file or replaces its whole content.
            Files.write(sdFile(name).toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            // no storage access
        }
    }
}
