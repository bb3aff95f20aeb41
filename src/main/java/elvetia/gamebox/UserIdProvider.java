/*
 * Returns a random UUID kept in private preferences and creates it on the first call. The method
 * is synchronized, so two threads cannot each create and save a different id.
 */
package elvetia.gamebox;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 本机用户id(cuid): 首次使用时生成并保存
 */
public class UserIdProvider {
    private static final String PREFS_FILE = "gb_user";
    private static final String PREFS_KEY_CUID = "cuid";

    public static synchronized String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String cuid = prefs.getString(PREFS_KEY_CUID, null);
        if (cuid == null) {
            cuid = UUID.randomUUID().toString();
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // new id, so later calls in this process see it.
            prefs.edit().putString(PREFS_KEY_CUID, cuid).apply();
        }
        return cuid;
    }
}
