/*
 * Builds six lookup tables, one per RTCEngineConfig enum, each indexed by a constant's ordinal and
 * holding a 1-based position for that constant, so an enum value can be turned into a small dense
 * int. Every table is sized from values(), so any ordinal index is in range, and a constant not
 * listed keeps the default 0. All tables are filled once, in the static initializer, before any
 * field can be read.
 */
package com.ss.bytertc.engine.engineimpl;

import com.ss.bytertc.engine.RTCEngineConfig;

class EnumSwitchMaps {
    static final int[] envMap;
    static final int[] audioScenarioMap;
    static final int[] clientRoleMap;
    static final int[] channelProfileMap;
    static final int[] pauseResumeControlMap;
    /**
     * Unlike the other five tables, this one is allocated at its declaration, which runs before
     * the static block that fills it.
     */
    static final int[] subscribeMediaTypeMap = new int[RTCEngineConfig.SubscribeMediaType.values().length];

    static {
        // Each assignment sits in its own try, so a constant absent from the enum at run time,
        // which raises NoSuchFieldError, leaves only that entry at 0 instead of failing class
        // initialization.
        try {
            subscribeMediaTypeMap[RTCEngineConfig.SubscribeMediaType.RTC_SUBSCRIBE_MEDIA_TYPE_NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            subscribeMediaTypeMap[RTCEngineConfig.SubscribeMediaType.RTC_SUBSCRIBE_MEDIA_TYPE_AUDIO_ONLY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            subscribeMediaTypeMap[RTCEngineConfig.SubscribeMediaType.RTC_SUBSCRIBE_MEDIA_TYPE_VIDEO_ONLY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            subscribeMediaTypeMap[RTCEngineConfig.SubscribeMediaType.RTC_SUBSCRIBE_MEDIA_TYPE_AUDIO_AND_VIDEO.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }


        // For example, AUDIO_AND_VIDEO maps to 3 whatever its ordinal is, because the index comes
        // from ordinal() and the stored value is fixed here.
        pauseResumeControlMap = new int[RTCEngineConfig.PauseResumeControl.values().length];

        try {
            pauseResumeControlMap[RTCEngineConfig.PauseResumeControl.RTC_PAUSE_RESUME_CONTROL_AUDIO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            pauseResumeControlMap[RTCEngineConfig.PauseResumeControl.RTC_PAUSE_RESUME_CONTROL_VIDEO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            pauseResumeControlMap[RTCEngineConfig.PauseResumeControl.RTC_PAUSE_RESUME_CONTROL_AUDIO_AND_VIDEO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }


        // Five profiles get 1 to 5 in the order listed, and any further profile in the enum reads
        // 0.
        channelProfileMap = new int[RTCEngineConfig.ChannelProfile.values().length];
        try {
            channelProfileMap[RTCEngineConfig.ChannelProfile.CHANNEL_PROFILE_GAME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            channelProfileMap[RTCEngineConfig.ChannelProfile.CHANNEL_PROFILE_CLOUD_GAME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            channelProfileMap[RTCEngineConfig.ChannelProfile.CHANNEL_PROFILE_COMMUNICATION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            channelProfileMap[RTCEngineConfig.ChannelProfile.CHANNEL_PROFILE_LIVE_BROADCASTING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        try {
            channelProfileMap[RTCEngineConfig.ChannelProfile.CHANNEL_PROFILE_LOW_LATENCY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }


        // Only broadcaster and silent audience are listed, so any other role in ClientRole maps to
        // 0.
        clientRoleMap = new int[RTCEngineConfig.ClientRole.values().length];

        try {
            clientRoleMap[RTCEngineConfig.ClientRole.CLIENT_ROLE_BROADCASTER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            clientRoleMap[RTCEngineConfig.ClientRole.CLIENT_ROLE_SILENT_AUDIENCE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        audioScenarioMap = new int[RTCEngineConfig.AudioScenario.values().length];

        try {
            audioScenarioMap[RTCEngineConfig.AudioScenario.AUDIO_SCENARIO_MUSIC.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            audioScenarioMap[RTCEngineConfig.AudioScenario.AUDIO_SCENARIO_HIGHQUALITY_COMMUNICATION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            audioScenarioMap[RTCEngineConfig.AudioScenario.AUDIO_SCENARIO_COMMUNICATION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            audioScenarioMap[RTCEngineConfig.AudioScenario.AUDIO_SCENARIO_MEDIA.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        try {
            audioScenarioMap[RTCEngineConfig.AudioScenario.AUDIO_SCENARIO_GAME_STREAMING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }

        // Environment table, filled last, and like the other final tables it must be assigned
        // exactly once inside this block.
        envMap = new int[RTCEngineConfig.Env.values().length];
        try {
            envMap[RTCEngineConfig.Env.ENV_PRODUCT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            envMap[RTCEngineConfig.Env.ENV_BOE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            envMap[RTCEngineConfig.Env.ENV_TEST.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
