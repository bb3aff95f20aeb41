package com.belvazo.msdk.api;

import android.content.Context;

/** Stand-in: the BelvaZo game SDK's hook for the app's data reporter (see PluginBelvaZoCore). */
public interface SQReportInterface {
    void init(Context context);

    void eventRegister(RegisterReportBean registerReportBean);

    void afterPermission(Context context);

    void eventPurchase(PurchaseReportBean purchaseReportBean);
}
