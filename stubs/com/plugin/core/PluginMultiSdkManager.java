package com.plugin.core;

/**
 * Stand-in for the BelvaZo game SDK's plug-in manager (see com.belvazo.msdk.PluginBelvaZoCore): gives
 * the domain of the SDK's servers, whose report endpoint the stand-in cloud server answers.
 */
public class PluginMultiSdkManager {
    private static final PluginMultiSdkManager INSTANCE = new PluginMultiSdkManager();

    public static PluginMultiSdkManager getInstance() {
        return INSTANCE;
    }

    public String getHost() {
        return "belvazo.example";
    }
}
