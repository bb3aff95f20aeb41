package com.belvazo.msdk.api;

/** Stand-in: the BelvaZo game SDK's hook for the app's media-channel reader (see PluginBelvaZoCore). */
public interface SQMediaReportInterface {
    String mediaRefer();
}
