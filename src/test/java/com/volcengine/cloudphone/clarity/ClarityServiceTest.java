package com.volcengine.cloudphone.clarity;

import static org.junit.Assert.assertEquals;

import com.volcengine.androidcloud.common.ErrorCode;
import com.volcengine.androidcloud.common.model.CommonEvent;
import com.volcengine.cloudcore.bytertcengine.RecordingRtc;
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;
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
 * A stream profile switch asks the pod with op_type 20, and the pod's command 20 reply reaches the
 * host: success as a callback, failure also as a player error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClarityServiceTest {
    private final List<String> seen = new ArrayList<>();

    @Test
    public void switchRequestAndThePodsAnswer() throws Exception {
        RecordingRtc rtc = new RecordingRtc().playing();
        ClarityService clarity = new ClarityService();
        clarity.init2(rtc.context(new CloudConfig.Builder().build(), new IPlayerListener() {
            @Override
            public void onPlayEvent(CommonEvent event) {
            }

            @Override
            public void onPlaySuccess(String roundId, int clarityId) {
            }

            @Override
            public void onError(int code, String message) {
                seen.add("error " + code);
            }

            @Override
            public void onNetworkChanged(int type) {
            }
        }));
        clarity.setStreamProfileChangeListener((success, from, current) ->
                seen.add((success ? "switched " : "kept ") + from + "->" + current));

        clarity.switchVideoStreamProfileId(3);
        assertEquals(20, rtc.message(-1).getInt("op_type"));
        assertEquals(3, rtc.eventData(-1).getInt("clarity"));

        clarity.handleMessage(new JSONObject("{\"command\":20,\"data\":{\"result\":0,\"from\":1,\"current\":3}}"));
        clarity.handleMessage(new JSONObject("{\"command\":20,\"data\":{\"result\":2,\"from\":3,\"current\":3}}"));
        clarity.handleMessage(new JSONObject("{\"command\":21,\"data\":{\"result\":0}}"));
        assertEquals(Arrays.asList("switched 1->3", "kept 3->3",
                "error " + ErrorCode.ERROR_GAME_POD_STREAM_CLARITY_SWITCH.first), seen);
    }
}
