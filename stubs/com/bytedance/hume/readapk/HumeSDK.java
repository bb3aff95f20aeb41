package com.bytedance.hume.readapk;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Bytedance's Hume channel reader: reads the channel stamped at the end of this app's own
 * APK in the form that com.belvazo.msdk.SQSplitChannelUtils writes ({"hume_channel_id": "..."}, its
 * 2-byte length, "ltlovezh"). An APK without the stamp, or none, as under Robolectric, gives no channel.
 */
public class HumeSDK {
    private static final String MARK = "ltlovezh";

    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            long markAt = apk.length() - MARK.length();
            byte[] mark = new byte[MARK.length()];
            apk.seek(markAt);
            apk.readFully(mark);
            if (!MARK.equals(new String(mark, StandardCharsets.UTF_8))) {
                return null;
            }
            apk.seek(markAt - 2);
            int length = apk.read() | apk.read() << 8;
            byte[] json = new byte[length];
            apk.seek(markAt - 2 - length);
            apk.readFully(json);
            return new JSONObject(new String(json, StandardCharsets.UTF_8)).optString("hume_channel_id", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fixed text, not the Hume SDK version that the library reports.
     */
    public static String getVersion() {
        return "stand-in";
    }
}
