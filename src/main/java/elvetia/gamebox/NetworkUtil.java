/*
 * Checks whether an active network is connected and opens HTTP connections. A missing
 * ConnectivityManager or no active network counts as offline.
 */
package elvetia.gamebox;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static HttpURLConnection open(Context context, String url) throws IOException {
        // The cast needs an http or https URL; other schemes throw ClassCastException. The context
        // is not used.
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
