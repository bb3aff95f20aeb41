package app.clipboard;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.volcengine.cloudcore.bytertcengine.RecordingRtc;
import com.volcengine.cloudphone.base.CloudConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Clipboard sync: the pod's text lands on the local clipboard without bouncing back, and a local
 * copy goes to the pod as op_type 17, only while sync is on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClipboardSyncTest {

    @Test
    public void textCrossesBothWaysWithoutEchoes() throws Exception {
        RecordingRtc rtc = new RecordingRtc().playing();
        ClipboardManager clipboard = (ClipboardManager) rtc.context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipboardSync sync = new ClipboardSync();
        sync.init2(rtc.context(new CloudConfig.Builder().enableSyncClipBoard(true).build(), null));

        sync.onRemoteClipData(new JSONObject("{\"command\":16,\"data\":{\"mimeType\":\"text/plain\",\"clipData\":[\"from pod\"]}}"));
        assertEquals("from pod", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(0, rtc.sent.size());

        clipboard.setPrimaryClip(ClipData.newPlainText(null, "copied here"));
        assertEquals(1, rtc.sent.size());
        assertEquals(17, rtc.message(0).getInt("op_type"));
        assertEquals("text/plain", rtc.eventData(0).getString("mimeType"));
        assertEquals("copied here", rtc.eventData(0).getJSONArray("clipData").getString(0));

        sync.setEnable(false);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "kept local"));
        sync.onRemoteClipData(new JSONObject("{\"command\":16,\"data\":{\"mimeType\":\"text/plain\",\"clipData\":[\"ignored\"]}}"));
        assertEquals(1, rtc.sent.size());
        assertEquals("kept local", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        sync.release();
    }
}
