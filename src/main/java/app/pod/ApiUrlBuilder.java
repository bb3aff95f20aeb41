/*
 * Builds the request URL for starting a session. It picks a base address and fixed Action and
 * Version values from the service type and the environment flag, then encodes every parameter into
 * the query string. Callers use one shared instance.
 */
package app.pod;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class ApiUrlBuilder {
    /**
     * The holder idiom creates the instance on the first call to getInstance, when the JVM
     * initializes this nested class.
     */
    private static class SingletonHolder {
        static ApiUrlBuilder instance = new ApiUrlBuilder();
    }

    public static ApiUrlBuilder getInstance() {
        return SingletonHolder.instance;
    }

    private ApiUrlBuilder() {
    }

    public String buildUrl(int serviceType, boolean isBoe, Map<String, Object> params) {
        // Copying leaves the caller's map unchanged, and the puts below overwrite any Action or
        // Version keys the caller supplied.
        params = new HashMap<>(params);
        String baseUrl;
        if (serviceType == 1) {
            //veGame
            params.put("Action", "SDKGameStart");
            params.put("Version", "2022-02-10");
            if (!isBoe) {
                baseUrl = "https://vegame.volcengineapi.com/";
            } else {
                baseUrl = "https://api-boe.example/";
            }
        } else {
            // Every service type other than 1 takes this branch.
            params.put("Action", "PodStart");
            params.put("Version", "2020-10-25");
            if (!isBoe) {
                baseUrl = "https://open.volcengineapi.com/";
            } else {
                baseUrl = "https://api-boe.example/";
            }
        }

        return appendQueryParams(baseUrl, params);
    }

    /**
     * Query order follows HashMap iteration, so it is not guaranteed. Each value is rendered with
     * toString and encoded by Uri.Builder.
     */
    private String appendQueryParams(String baseUrl, Map<String, Object> params) {
        Uri uri = Uri.parse(baseUrl);
        if (params == null || params.size() == 0) {
            return uri.toString();
        }
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue().toString());
        }
        return builder.toString();
    }

}
