/*
 * Stores, in the "SP_INITCOMPONENTS_CACHE" preferences, the last SDK version seen and the cached
 * initializer class names. isNewVersion saves the changed version in static fields, and only a
 * later updateVersion call writes them out, so the calls must happen in that order.
 */
package renranex.game.kit.initer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import renranex.game.lib.core.bean.AppInfo;

public class PackageUtils {
    private static String NEW_VERSION_NAME;
    private static int NEW_VERSION_CODE;

    public static boolean isNewVersion(Context context) {
        final String CURRENT_VERSION_NAME = AppInfo.getInstance().sdkVerName;
        final int CURRENT_VERSION_CODE = AppInfo.getInstance().sdkVerCode;
        SharedPreferences sp = context.getSharedPreferences("SP_INITCOMPONENTS_CACHE", Context.MODE_PRIVATE);
        String versionName = sp.getString("LAST_VERSION_NAME", null);
        int versionCode = sp.getInt("LAST_VERSION_CODE", -1);
        // True when nothing is stored yet or either value differs. For example, stored "1.2"/5
        // against current "1.2"/6 gives true.
        boolean hasNewVersion = !(CURRENT_VERSION_NAME.equals(versionName) && CURRENT_VERSION_CODE == versionCode);
        if (hasNewVersion) {
            NEW_VERSION_NAME = CURRENT_VERSION_NAME;
            NEW_VERSION_CODE = CURRENT_VERSION_CODE;
        }
        return hasNewVersion;
    }

    public static void updateVersion(Context context) {
        // Writes nothing unless isNewVersion found a change first. A version with code 0 or an
        // empty name is never recorded, so it counts as new every time.
        if (!TextUtils.isEmpty(NEW_VERSION_NAME) && NEW_VERSION_CODE != 0) {
            SharedPreferences sp = context.getSharedPreferences("SP_INITCOMPONENTS_CACHE", Context.MODE_PRIVATE);
            sp.edit().putString("LAST_VERSION_NAME", NEW_VERSION_NAME).putInt("LAST_VERSION_CODE", NEW_VERSION_CODE).apply();
        }
    }

    public static void put(Context context, String key, Set<String> value) {
        SharedPreferences sp = context.getSharedPreferences("SP_INITCOMPONENTS_CACHE", Context.MODE_PRIVATE);
        sp.edit().putStringSet(key, value).apply();
    }

    public static Set<String> get(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("SP_INITCOMPONENTS_CACHE", Context.MODE_PRIVATE);
        // Copies the set, because the set returned by getStringSet must not be modified. A missing
        // key gives an empty set.
        return new HashSet<>(sp.getStringSet(key, new HashSet<String>()));
    }
}
