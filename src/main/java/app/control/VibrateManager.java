/*
 * Plays vibrations requested by the remote side on the local vibrator. init fetches the system
 * vibrator, stores the engine and reads the enable flag from config. handleCommand handles start
 * and stop commands. A start parses either a one-shot duration and amplitude or comma-separated
 * waveform lists, then calls the platform API that suits the SDK level. release cancels any
 * running vibration before clearing the vibrator and engine.
 */
package app.control;

import app.phoneview.api.PlayerContext;
import app.phoneview.api.PlayerModule;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.coreengine.ICoreEngine;
import com.volcengine.cloudcore.coreengine.PodCommunicator;

import org.json.JSONException;
import org.json.JSONObject;

public class VibrateManager implements PlayerModule {
    private static final VibrateManager INSTANCE = new VibrateManager();
    private Vibrator vibrator;
    private ICoreEngine engine;
    /**
     * Stays false until init or setEnabled, so earlier commands are dropped.
     */
    private boolean enabled = false;

    private VibrateManager() {
    }

    public static VibrateManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(PlayerContext playerContext) {
        vibrator = (Vibrator) playerContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        engine = playerContext.getCoreEngine();
        // A missing vibrator is only logged; later vibrate and cancel calls skip it.
        if (vibrator == null) {
            AcLog.e("VibrateManager", "this device is not support vibrator!");
        }
        enabled = playerContext.getConfig().isEnableVibrator();
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void release() {
        // Cancelled before the reference is dropped, so a running pattern does not outlive the
        // module.
        cancelVibration();
        vibrator = null;
        engine = null;
    }

    public void setEnabled(boolean enable) {
        AcLog.i("VibrateManager", "Vibrate enable:" + enable);
        enabled = enable;
    }

    public void handleCommand(String eventJson) {
        // While disabled, stop commands are dropped too, not only start commands.
        if (!enabled) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(eventJson);
            int command = jsonObject.getInt("command");
            switch (command) {
                case PodCommunicator.CMD_VIBRATOR_START:
                    // A start is played only while the engine reports playing. The second check
                    // reads the same flag, since this is the singleton.
                    if (engine.isPlaying() && getInstance().isEnabled()) {
                        int type = jsonObject.getInt("type");
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        handleVibrateCommand(type, dataJson);
                        break;
                    } else {
                        return;
                    }
                case PodCommunicator.CMD_VIBRATOR_STOP:
                    if (getInstance().isEnabled()) {
                        getInstance().cancelVibration();
                        break;
                    } else {
                        return;
                    }
                // Other command codes are ignored.
                default:
            }
        } catch (JSONException | IllegalArgumentException e) {
            AcLog.e("VibrateManager", e.toString());
        }
    }

    private void handleVibrateCommand(int type, JSONObject data) {
        try {
            // Two separate checks, so a type matching neither does nothing.
            if (type == PodCommunicator.VIBRATE_TYPE_ONESHOT) {
                long timing = data.getLong("timing");
                int amplitude = data.getInt("amplitude");
                getInstance().vibrateOneShot(timing, amplitude);
            }

            if (type == PodCommunicator.VIBRATE_TYPE_WAVE_FORM) {
                String timingStr = data.getString("timing");
                // For example, "0,100,50" gives [0, 100, 50]. A non-numeric entry throws
                // NumberFormatException, and nothing vibrates.
                String[] timingStrs = timingStr.split(",");
                long[] timing = new long[timingStrs.length];

                for (int i = 0; i < timingStrs.length; ++i) {
                    timing[i] = Long.parseLong(timingStrs[i]);
                }

                String amplitudeStr = data.getString("amplitude");
                // The amplitude list should have as many entries as the timing list; the platform
                // rejects a mismatch with IllegalArgumentException on API 26 and later.
                String[] amplitudeStrs = amplitudeStr.split(",");
                int[] amplitude = new int[amplitudeStrs.length];

                for (int i = 0; i < amplitudeStrs.length; ++i) {
                    amplitude[i] = Integer.parseInt(amplitudeStrs[i]);
                }
                // Passed to the platform as the repeat index, where -1 means play once.
                int repeat = data.getInt("repeat");
                getInstance().vibrateWaveform(timing, amplitude, repeat);
            }

        } catch (Throwable e) {
            // Throws the original exception unchanged so handleCommand can log it.
            throw rethrow(e);
        }
    }

    private void vibrateOneShot(long timing, int amplitude) {
        if (!enabled) {
            return;
        }
        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect oneShot = VibrationEffect.createOneShot(timing, amplitude);
                if (oneShot != null) {
                    vibrator.vibrate(oneShot);
                }
            } else {
                // Before API 26 the amplitude is ignored and only the duration is used.
                vibrator.vibrate(timing);
            }
        }
        AcLog.t("VibrateManager", "vibrateShot");
    }

    private void vibrateWaveform(long[] timing, int[] amplitude, int repeat) {
        if (!enabled) {
            return;
        }
        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect waveform = VibrationEffect.createWaveform(timing, amplitude, repeat);
                if (waveform != null) {
                    vibrator.vibrate(waveform);
                }
            } else {
                // Before API 26 the amplitudes are ignored; only timing and repeat apply.
                vibrator.vibrate(timing, repeat);
            }
            AcLog.v("VibrateManager", "vibrateWaveForm");
        }
    }

    public void cancelVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased, so the original throwable is thrown unchanged,
        // checked or not. The return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
