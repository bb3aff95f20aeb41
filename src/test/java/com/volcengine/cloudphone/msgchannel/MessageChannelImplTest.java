package com.volcengine.cloudphone.msgchannel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.volcengine.androidcloud.common.ErrorCode;
import com.volcengine.cloudcore.bytertcengine.RecordingRtc;
import com.volcengine.cloudphone.apiservice.IMessageChannel;
import com.volcengine.cloudphone.base.CloudConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app message channel's packets: the sniffer handshake, acked and unacked messages both ways,
 * and the ack timeout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageChannelImplTest {
    private final RecordingRtc rtc = new RecordingRtc().playing();
    private final MessageChannelImpl channel = MessageChannelImpl.getInstance();
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() {
        channel.init2(rtc.context(new CloudConfig.Builder().userId("user").build(), null));
        channel.setMessageListener(new IMessageChannel.IMessageReceiver() {
            @Override
            public void ready() {
                received.add("ready");
            }

            @Override
            public void onReceiveMessage(IMessageChannel.IChannelMessage message) {
                received.add(message.getSendUserId() + ": " + message.getPayload() + " #" + message.getMid());
            }

            @Override
            public void onSentResult(boolean success, String mid) {
                received.add((success ? "delivered " : "lost ") + mid);
            }

            @Override
            public void onError(int code, String message) {
                received.add("error " + code);
            }
        });
    }

    @After
    public void tearDown() {
        channel.release();
    }

    /** The channel packet inside the i-th op_type 21 message. */
    private JSONObject packet(int i) throws Exception {
        JSONObject message = rtc.message(i);
        assertEquals(21, message.getInt("op_type"));
        return new JSONObject(message.getString("event_data"));
    }

    @Test
    public void everySnifferIsAnsweredAndTheFirstMakesTheChannelReady() throws Exception {
        channel.sendMessage("early", false);
        channel.handleReceivedMessage("{\"type\":4,\"user_id\":\"pod\"}");
        channel.handleReceivedMessage("{\"type\":4,\"user_id\":\"pod\"}");
        channel.handleReceivedMessage("not json");

        int notReady = ErrorCode.ERROR_NOT_READY.first;
        int unreadable = ErrorCode.ERROR_MESSAGE_FAILED_TO_PARSE_GAME_MSG.first;
        assertEquals(Arrays.asList("error " + notReady, "ready", "error " + unreadable), received);
        // The early message still went out, then one sniffer per sniffer received.
        assertEquals("early", packet(0).getJSONObject("message").getString("text"));
        assertEquals(4, packet(1).getInt("type"));
        assertEquals("user", packet(2).getString("user_id"));
    }

    @Test
    public void anAckedMessageIsDeliveredOnItsAckOrLostAfterThirtySeconds() throws Exception {
        channel.handleReceivedMessage("{\"type\":4}");
        IMessageChannel.IChannelMessage acked = channel.sendMessage("hello", true);
        JSONObject sent = packet(-1);
        assertEquals(0, sent.getInt("type"));
        assertEquals("user", sent.getString("user_id"));
        assertEquals(acked.getMid(), sent.getJSONObject("message").getString("mid"));
        assertEquals("hello", sent.getJSONObject("message").getString("text"));
        channel.handleReceivedMessage("{\"type\":1,\"ack_id\":\"" + acked.getMid() + "\"}");

        Thread.sleep(2);
        IMessageChannel.IChannelMessage lost = channel.sendMessage("anyone?", true);
        channel.sendMessage("fire and forget", false);
        assertEquals(3, packet(-1).getInt("type"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        assertEquals(Arrays.asList("ready", "delivered " + acked.getMid(), "lost " + lost.getMid()), received);
    }

    @Test
    public void aMessageFromThePodIsAckedWhenItAsksAndThenHandedOver() throws Exception {
        channel.handleReceivedMessage("{\"type\":0,\"user_id\":\"pod\",\"message\":{\"mid\":\"m1\",\"text\":\"hi\",\"time\":5}}");
        JSONObject ack = packet(-1);
        assertEquals(1, ack.getInt("type"));
        assertEquals("m1", ack.getString("ack_id"));

        int sentBefore = rtc.sent.size();
        channel.handleReceivedMessage("{\"type\":3,\"user_id\":\"pod\",\"message\":{\"mid\":\"m2\",\"text\":\"bye\",\"time\":6}}");
        assertEquals(sentBefore, rtc.sent.size());
        assertEquals(Arrays.asList("pod: hi #m1", "pod: bye #m2"), received);
    }
}
