package app.datachannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.volcengine.cloudcore.bytertcengine.RecordingRtc;
import com.volcengine.cloudphone.base.CloudConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The common data channel wraps each payload in a numbered op_type 512 packet once the room is
 * joined, and hands the pod's command 512 payloads to the listeners on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonDataChannelTest {

    @Test
    public void payloadsAreWrappedOutAndUnwrappedIn() throws Exception {
        RecordingRtc rtc = new RecordingRtc();
        CommonDataChannel channel = new CommonDataChannel();
        channel.init2(rtc.context(new CloudConfig.Builder().build(), null));
        channel.sendMessage("too early");
        assertTrue(rtc.sent.isEmpty());

        rtc.joined();
        channel.sendMessage("first");
        channel.sendMessage("");
        channel.sendMessage("second");
        assertEquals(2, rtc.sent.size());
        assertEquals(512, rtc.message(0).getInt("op_type"));
        assertEquals("first", rtc.eventData(0).getString("payload"));
        assertEquals(rtc.eventData(0).getLong("seq") + 1, rtc.eventData(1).getLong("seq"));

        List<String> heard = new ArrayList<>();
        channel.addMessageListener(heard::add);
        channel.onDataReceived(new JSONObject("{\"command\":512,\"data\":{\"payload\":\"from pod\"}}"));
        channel.onDataReceived(new JSONObject("{\"command\":512}"));
        assertTrue(heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("from pod"), heard);
    }
}
