package com.belvazo.msdk.api.tool;

/** Stand-in: the BelvaZo game SDK's cloud-game hooks (see PluginBelvaZoCore). */
public interface ICloudInterface {
    interface DataListener {
        void on37Data(String data);
    }
}
