/*
 * Only logs the purchase, where the real helper sends AppLog a purchase event.
 */
package com.bytedance.applog;

/** Stand-in: AppLog's game events (see AppLog). */
public class GameReportHelper {
    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        AppLog.log("purchase " + type + " " + name + " " + id + " x" + num + " " + channel + " " + amount + " "
                + currency + (success ? " success" : " failure"));
    }
}
