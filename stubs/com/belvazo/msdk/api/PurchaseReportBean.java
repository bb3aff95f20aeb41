package com.belvazo.msdk.api;

/** Stand-in: the BelvaZo game SDK's report of one payment (see PluginBelvaZoCore). */
public class PurchaseReportBean {
    private final String productType;
    private final String productName;
    private final String productId;
    private final int count;
    private final String channel;
    private final String currency;
    private final boolean success;
    private final int price;
    private final String orderId;

    public PurchaseReportBean(String productType, String productName, String productId, int count, String channel,
                              String currency, boolean success, int price, String orderId) {
        this.productType = productType;
        this.productName = productName;
        this.productId = productId;
        this.count = count;
        this.channel = channel;
        this.currency = currency;
        this.success = success;
        this.price = price;
        this.orderId = orderId;
    }

    public String getProductType() {
        return productType;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductId() {
        return productId;
    }

    public int getCount() {
        return count;
    }

    public String getChannel() {
        return channel;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getPrice() {
        return price;
    }

    public String getOrderId() {
        return orderId;
    }
}
