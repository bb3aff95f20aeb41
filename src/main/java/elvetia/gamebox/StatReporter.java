/*
 * Sends every event through one private report, which packs category, label and value into a JSON
 * object and hands it, with the id, to RealTimeRepoter. The public overloads only fill in
 * defaults, a null category and value 0. Failures are logged and never reach the caller.
 */
package elvetia.gamebox;

import android.content.Context;

import com.yd.elvetia.gameboxlib.impl.net.RealTimeRepoter;

import org.json.JSONObject;

/**
 * SDK统计事件, 经RealTimeRepoter上报: 事件id为key, {category,label,value}为value
 */
public class StatReporter {

    public static void onEvent(Context context, String id, String label) {
        report(context, null, id, label, 0);
    }

    public static void onCategoryEvent(Context context, String category, String id, String label, int value) {
        report(context, category, id, label, value);
    }

    public static void onTimingEvent(Context context, String id, String label, long ms) {
        report(context, null, id, label, ms);
    }

    public static void report(Context context, String category, String id, String label) {
        report(context, category, id, label, 0);
    }

    public static void report(Context context, String id, String label, long value) {
        report(context, null, id, label, value);
    }

    private static void report(Context context, String category, String id, String label, long value) {
        try {
            // JSONObject.put with a null value removes the key, so an event without a category has
            // no "category" field at all.
            JSONObject event = new JSONObject().put("category", category).put("label", label).put("value", value);
            RealTimeRepoter.getInstance(context).reportEvent(id, event);
        } catch (Exception e) {
            SdkLogger.error("StatReporter", "report " + id, e);
        }
    }
}
