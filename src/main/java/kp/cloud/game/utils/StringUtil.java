/*
 * Checks strings for blankness and download URLs for an http or https scheme.
 */
package kp.cloud.game.utils;

import java.net.URL;

public class StringUtil {
    public static boolean isEmpty(String str) {
        // Text made only of whitespace counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * True for an empty, malformed or non-http(s) download URL.
     */
    public static boolean isDownloadUrlError(String url) {
        if (isEmpty(url)) {
            return true;
        }
        try {
            String protocol = new URL(url.trim()).getProtocol();
            return !"http".equals(protocol) && !"https".equals(protocol);
        } catch (Exception e) {
            // A URL with an unknown scheme or bad syntax throws here and is reported as an error.
            return true;
        }
    }
}
