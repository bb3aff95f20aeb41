package app.control;

import static org.junit.Assert.assertEquals;

import com.volcengine.cloudcore.bytertcengine.RecordingRtc;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.cloudphone.ime.InputMethodHandler;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The pod's commands to the local keyboard and the mic, and the key and text packets sent back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ControlCommandsTest {
    private final RecordingRtc rtc = new RecordingRtc().playing();
    private final List<String> ime = new ArrayList<>();
    private final TextInputManager input = TextInputManager.getInstance();
    private final MicManager mic = MicManager.getInstance();

    @After
    public void tearDown() {
        input.release();
        mic.release();
    }

    private void start(boolean localKeyboard) {
        input.setImeListener((InputMethodHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{InputMethodHandler.class}, (proxy, method, args) -> {
                    ime.add(method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                    return null;
                }));
        CloudConfig config = new CloudConfig.Builder().enableLocalKeyboard(localKeyboard).build();
        input.init2(rtc.context(config, null));
        mic.init2(rtc.context(config, null));
        KeyEventManager.getInstance().init2(rtc.context(config, null));
    }

    @Test
    public void podKeyboardCommandsDriveTheLocalKeyboardOnlyWhenItIsOn() throws Exception {
        start(false);
        input.handleTextInputEvent("{\"command\":1,\"currentText\":\"abc\"}");
        input.handleTextInputEvent("{\"command\":2}");
        input.setEnabled(true);
        input.handleTextInputEvent("{\"command\":0,\"data\":{\"inputType\":1,\"imeOptions\":6,\"hintText\":\"name\"},\"currentText\":\"ab\"}");
        input.handleTextInputEvent("{\"command\":1,\"currentText\":\"hello\",\"selectionStart\":1}");
        input.handleTextInputEvent("{\"command\":3,\"tempt\":true}");
        assertEquals(Arrays.asList("hide", "prepare [1, 6, name, ab]", "show [hello, 1, 5]"), ime);
        assertEquals(4, rtc.message(-1).getInt("op_type"));

        int sent = rtc.sent.size();
        input.updateText("hello");
        input.setText("hello!", 6);
        assertEquals(sent + 1, rtc.sent.size());
        JSONObject text = rtc.eventData(-1);
        assertEquals(3, rtc.message(-1).getInt("op_type"));
        assertEquals("hello!", text.getString("charSequence"));
        assertEquals(6, text.getInt("actionId"));
        assertEquals(6, text.getInt("selectionEnd"));
        assertEquals("3", text.getString("version"));
    }

    @Test
    public void keyPressesAndThePodsMicRequests() throws Exception {
        start(false);
        KeyEventManager.getInstance().sendKeyPress(24);
        assertEquals(1, rtc.message(0).getInt("op_type"));
        assertEquals(0, rtc.eventData(0).getInt("action"));
        assertEquals(1, rtc.eventData(1).getInt("action"));
        assertEquals(24, rtc.eventData(1).getInt("key_code"));

        mic.setEnabled(false);
        mic.handleCommand("{\"command\":12,\"subcmd\":1}");
        mic.setEnabled(true);
        mic.handleCommand("{\"command\":12,\"subcmd\":1}");
        mic.handleCommand("{\"command\":12,\"subcmd\":3}");
        assertEquals(Arrays.asList("mic off", "mic on", "mic off"), rtc.switches.subList(rtc.switches.size() - 3, rtc.switches.size()));
    }
}
