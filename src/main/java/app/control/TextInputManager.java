/*
 * Connects text editing between a local input method handler and the remote side. init stores the
 * engine and converter, reads the local keyboard flag from config, and subscribes to the first
 * remote video frame. That frame triggers sending the input protocol version. Incoming commands
 * prepare, show or hide the local handler, or announce keyboard support. The send methods wrap
 * text, selection and key or action data in pooled text input packets.
 */
package app.control;

import app.event.FirstRemoteVideoFrameEvent;
import app.events.DataBus;
import app.phoneview.api.PlayerContext;
import app.phoneview.api.PlayerModule;

import android.text.TextUtils;

import com.volcengine.androidcloud.common.api.IJsonConverter;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.manager.JsonConverterHolder;
import com.volcengine.androidcloud.common.message.DataPacket;
import com.volcengine.androidcloud.common.model.ObjectPool;
import com.volcengine.cloudcore.coreengine.ICoreEngine;
import com.volcengine.cloudcore.coreengine.PodCommunicator;
import com.volcengine.cloudphone.ime.InputMethodHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class TextInputManager implements PlayerModule {

    private static TextInputManager instance = new TextInputManager();
    private ICoreEngine engine;
    private IJsonConverter jsonConverter;
    private InputMethodHandler imeListener;
    private boolean enabled = false;
    /**
     * Together with the two selection fields, this is written only by the show command and
     * compared, never written, by updateText and sendActionEvent.
     */
    private String currentText;
    private int selectionStart;
    private int selectionEnd;

    private DataBus.Subscriber subscription;

    private TextInputManager() {
    }

    public static TextInputManager getInstance() {
        return instance;
    }

    public void updateText(String newText) {
        // Sends when nothing has been shown yet or the text differs. For example, if "ab" is
        // cached, "abc" goes out as setText("abc", 0), with the cursor at 3.
        if (TextUtils.isEmpty(currentText) || !TextUtils.equals(currentText, newText)) {
            setText(newText, 0);
        }
    }

    /**
     * Only unsubscribes; init subscribes again, so init and release should come in pairs.
     */
    @Override
    public void release() {
        if (subscription != null) {
            subscription.unregisterAll();
        }
    }

    public void setEnabled(boolean enable) {
        AcLog.i("TextInputManager", "setEnable enable " + enable);
        enabled = enable;
    }


    /**
     * 发送版本协议
     */
    public void sendImeVersion() {
        if (engine != null) {
            // Uses the process-wide converter holder rather than the stored one, so it sends
            // whenever the engine is set.
            DataPacket packet = DataPacket.obtain(DataPacket.TYPE_TEXT_INPUT);
            JSONObject body = new JSONObject();
            try {
                // The same version string is put into every text packet this class sends.
                body.put("version", "3");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            packet.event_data = body.toString();
            String message = JsonConverterHolder.getInstance().getConverter().toJson(packet);
            engine.sendMessage(message);
            ObjectPool.release(packet);
            AcLog.v("TextInputManager", "sendIMEVersion " + message);
        }
    }

    public void setImeListener(InputMethodHandler imeListener) {
        this.imeListener = imeListener;
    }

    @Override
    public void init(PlayerContext playerContext) {
        this.engine = playerContext.getCoreEngine();
        this.jsonConverter = playerContext.getJsonConverter();
        this.enabled = playerContext.getConfig().isEnableLocalKeyboard();
        // Subscribes again on every init; release undoes it by unregistering.
        registerEvent();
    }


    private void registerEvent() {
        // The subscription is keyed to this instance and replaces any earlier one held in the
        // field.
        subscription = DataBus.getInstance().forOwner(this);
        subscription.register("firstRemoteVideoFrame", this::onFirstFrame);
    }

    // 监听首帧，开始发送IME协议
    private void onFirstFrame(FirstRemoteVideoFrameEvent event) {
        // Runs only if the subscription registered in init is still active.
        sendImeVersion();
    }

    public void handleTextInputEvent(String event) {
        AcLog.d("TextInputManager", "handleTextInputEvent event " + event);
        try {
            JSONObject jsonObject = new JSONObject(event);
            int command = jsonObject.getInt("command");
            switch (command) {
                case PodCommunicator.CMD_INPUT_START: {
                    if (imeListener != null && enabled) {
                        // A missing data object throws JSONException, which is logged and skips
                        // the prepare.
                        JSONObject data = jsonObject.getJSONObject("data");
                        int inputType = data.optInt("inputType");
                        int imeOptions = data.optInt("imeOptions");
                        String hintText = data.optString("hintText");
                        // This is a local read from the top-level object; the cached field is not
                        // changed here.
                        String currentText = jsonObject.optString("currentText");
                        imeListener.prepare(inputType, imeOptions, hintText, currentText);
                    }
                    break;
                }
                case PodCommunicator.CMD_INPUT_SHOW: {
                    if (imeListener != null && enabled) {
                        // Updates the cache. Missing selection fields default to the text length,
                        // so "hello" gives 5 and 5, with the cursor at the end.
                        currentText = jsonObject.optString("currentText");
                        selectionStart = jsonObject.optInt("selectionStart", currentText.length());
                        selectionEnd = jsonObject.optInt("selectionEnd", currentText.length());
                        imeListener.show(currentText, selectionStart, selectionEnd);
                    }
                    break;
                }
                case PodCommunicator.CMD_INPUT_DESTROY: {
                    // Hides the handler even when local keyboard input is disabled.
                    if (imeListener != null) {
                        imeListener.hide();
                    }
                    break;
                }
                case 3:
                    // Keyboard support is announced only when tempt is true and local input is
                    // enabled.
                    boolean tempt = jsonObject.optBoolean("tempt", false);

                    if (enabled && tempt) {
                        DataPacket packet = DataPacket.obtain(DataPacket.TYPE_SUPPORT_KEYBOARD);
                        String message = jsonConverter.toJson(packet);
                        if (engine != null && message != null) {
                            engine.sendMessage(message);
                            AcLog.i("TextInputManager", "sendData " + message);
                        }
                        ObjectPool.release(packet);
                    }
                // Case 3 falls through to here, but default only breaks, so nothing else runs.
                default: {
                    break;
                }
            }
        } catch (JSONException e) {
            AcLog.e("TextInputManager", e.toString());
        }
    }

    public void setText(String text, int keyAction) {
        // The cursor goes to the end of the text, so "hi" sends selection 2 to 2, and null text
        // sends 0 to 0.
        int cursorPosition = 0;
        if (text != null) {
            cursorPosition = text.length();
        }
        sendActionEvent(text, keyAction, cursorPosition, cursorPosition);
    }

    public void sendTextInputEvent(String text,
                                   int selectionStart,
                                   int selectionEnd,
                                   int keyCode,
                                   int keyAction) {
        // Unlike sendActionEvent, this path does no change check and sends whenever the engine is
        // set.
        if (engine != null) {
            DataPacket packet = DataPacket.obtain(DataPacket.TYPE_TEXT_INPUT);
            JSONObject body = new JSONObject();
            try {
                body.put("charSequence", text);
                body.put("version", "3");
                body.put("selectionStart", selectionStart);
                body.put("selectionEnd", selectionEnd);
                body.put("keyCode", keyCode);
                body.put("keyAction", keyAction);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            packet.event_data = body.toString();
            String message = jsonConverter.toJson(packet);
            engine.sendMessage(message);
            AcLog.d("TextInputManager", "textInput message " + message);
            ObjectPool.release(packet);
        }
    }

    /**
     * 发送携带文本、actionId 与选区的输入事件，文本与选区未变且 actionId 为 0 时不发送
     */
    public void sendActionEvent(String text,
                                int actionId,
                                int selectionStart,
                                int selectionEnd) {
        // For example, with "ab" cached at 2..2, the call ("ab", 0, 2, 2) sends nothing, while
        // ("ab", 6, 2, 2) or ("ab", 0, 1, 2) sends. An empty cache always sends.
        if ((TextUtils.isEmpty(currentText)
                || !TextUtils.equals(text, currentText))
                || selectionStart != this.selectionStart
                || selectionEnd != this.selectionEnd
                || actionId != 0) {
            // Before init nothing is sent, whatever has changed.
            if (engine != null) {
                DataPacket packet = DataPacket.obtain(DataPacket.TYPE_TEXT_INPUT);
                JSONObject body = new JSONObject();
                try {
                    body.put("charSequence", text);
                    body.put("actionId", actionId);
                    body.put("version", "3");
                    body.put("selectionStart", selectionStart);
                    body.put("selectionEnd", selectionEnd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                packet.event_data = body.toString();
                String message = jsonConverter.toJson(packet);
                engine.sendMessage(message);
                ObjectPool.release(packet);
                AcLog.d("TextInputManager", "textInput message " + message);
            }
        }
    }
}
