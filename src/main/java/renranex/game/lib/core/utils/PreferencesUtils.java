/*
 * Static string and boolean accessors on one private SharedPreferences file. The play screen's
 * subclass inherits these methods, so it reads and writes the same file.
 */
package renranex.game.lib.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK core's own preferences file.
 */
public class PreferencesUtils {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("renranex_game_core", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
