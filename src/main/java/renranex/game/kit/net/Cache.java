/*
 * Persists one InitConfig.Bean in the app's private files directory with Java serialization, so
 * the last fetched configuration can be read back when a fresh request fails. The private read and
 * save helpers do the stream work and report failure as null or false. The public pair fixes the
 * file name and turns any remaining exception into a logged no-op or a null result.
 */
package renranex.game.kit.net;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Cache {

    /**
     * Single file name under getFilesDir(), so each save replaces the previously stored bean.
     */
    private static final String FILE_INIT_CONFIG = "kp_init_conf";

    private static boolean isExistDataCache(Context context, String cachefile) {
        File data = new File(context.getFilesDir(), cachefile);
        return data.exists();
    }

    /**
     * Returns null when the file is absent or deserialization fails. An InvalidClassException,
     * raised when the stored class no longer matches the current class, deletes the file so later
     * reads return null at the existence check instead of failing again.
     */
    private static Serializable readObject(Context context, String file) {
        if (!isExistDataCache(context, file)) {
            return null;
        }
        Serializable object = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(file);
            ois = new ObjectInputStream(fis);
            object = (Serializable) ois.readObject();
            return object;
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // 反序列化失败 - 删除缓存文件
            if (e instanceof InvalidClassException) {
                File data = context.getFileStreamPath(file);
                data.delete();
            }
        } finally {
            // Either stream can still be null here if opening failed; the exception from closing a
            // null stream is swallowed.
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    private static boolean saveObject(Context context, Serializable ser, String file) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any existing content and keeps the file readable only by this
            // app.
            fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                oos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveInitConfigBean(Context context, InitConfig.Bean info) {
        try {
            Cache.saveObject(context, info, FILE_INIT_CONFIG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored object of another type fails the cast, and the catch turns that into null just like
     * a missing file.
     */
    public static InitConfig.Bean readInifConfigBean(Context context) {
        try {
            Serializable ser = Cache.readObject(context, FILE_INIT_CONFIG);
            if (ser != null) {
                return (InitConfig.Bean) ser;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
