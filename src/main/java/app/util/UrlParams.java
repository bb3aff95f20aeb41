/*
 * Gives a URL's query as a name-to-value map.
 */
package app.util;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the decoded query parameters of a URL.
 */
public class UrlParams {

    public static Map<String, String> parseQuery(String url) {
        // Non-hierarchical URIs such as "mailto:" make getQueryParameterNames throw
        // UnsupportedOperationException.
        Uri uri = Uri.parse(url);
        Map<String, String> query = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            // When a name repeats, getQueryParameter returns only its first value, so later values
            // are dropped.
            query.put(name, uri.getQueryParameter(name));
        }
        return query;
    }
}
