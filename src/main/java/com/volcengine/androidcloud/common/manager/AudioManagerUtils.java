/*
 * Requests lasting audio focus on the music stream with no focus-change listener, so later focus
 * changes are not reported back.
 */
package com.volcengine.androidcloud.common.manager;

import android.content.Context;
import android.media.AudioManager;

import com.volcengine.androidcloud.common.log.AcLog;

public final class AudioManagerUtils {
    public static void requestAudioFocus(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AcLog.i("AudioManagerUtils", "get audio focus.");
        audioManager.requestAudioFocus(null,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
}
