package com.belvazo.msdk.api;

/** Stand-in: the BelvaZo game SDK's registration report (see PluginBelvaZoCore); the app reads none of it. */
public class RegisterReportBean {
}
