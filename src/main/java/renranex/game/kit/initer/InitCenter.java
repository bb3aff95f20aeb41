/*
 * Keeps the list of initializer class names in the PackageUtils cache. The auto package is scanned
 * again only when debuggable or when the SDK version has changed. Otherwise the stored list is
 * reused.
 */
package renranex.game.kit.initer;

import android.content.Context;
import android.util.Log;

import java.util.Set;

/**
 * Finds classes under renranex.game.kit.initer.auto and runs each _InitImpl class that implements
 * ILibIniter.
 */
class InitCenter {

    private static final String TAG = "Initer::";

    /**
     * Becomes true only after every initializer ran without an exception. After a failure, the
     * next call runs all of them again, including those that already succeeded.
     */
    private static boolean hasInit = false;

    public static synchronized boolean init(Context context, boolean debuggable) {
        if (hasInit) {
            Log.i(TAG, "hasInit return");
            return true;
        }
        try {
            Set<String> classSet;
            // An empty scan is not stored, so the older cached list stays. The version is still
            // recorded.
            if (debuggable || PackageUtils.isNewVersion(context)) {
                classSet = ClassUtils.getFileNameByPackageName(context,"renranex.game.kit.initer.auto");
                if (!classSet.isEmpty()) {
                    PackageUtils.put(context, "INITCOMPONENTS_MAP", classSet);
                }
                PackageUtils.updateVersion(context);
            } else {
                 // If nothing was ever stored, this is an empty set, so no initializer runs.
                 classSet =  PackageUtils.get(context, "INITCOMPONENTS_MAP");
            }

            Log.i(TAG, "classMap : " + classSet);
            if (classSet != null && classSet.size() > 0) {
                for (String className : classSet) {
                    if (className.startsWith("renranex.game.kit.initer.auto._InitImpl")) {
                        // Any reflection failure jumps to the catch and skips the remaining
                        // classes.
                        Class<?> clazz = Class.forName(className);
                        Object obj = clazz.getConstructor().newInstance();
                        if (obj instanceof ILibIniter) {
                            ((ILibIniter) obj).init(context, debuggable);
                        }
                        Log.i(TAG, obj.toString());
                    }
                }
            }
            hasInit = true;

        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        // Returns false after any exception, so Initer will try again on its next call.
        return hasInit;
    }

}
