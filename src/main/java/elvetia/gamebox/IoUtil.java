/*
 * Closes a resource that may be null and swallows any exception from close, for use in cleanup
 * paths.
 */
package elvetia.gamebox;

import java.io.Closeable;

public class IoUtil {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
