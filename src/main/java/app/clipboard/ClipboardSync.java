/*
 * Keeps the device clipboard and the remote side's clipboard in step for text/plain and text/html
 * clips. Local changes come in through the primary-clip listener. They are also pushed once on the
 * first remote video frame and once when the stream resumes, by way of the bus. All of them go out
 * through sendClipBoardDataToPod as a JSON message on the core engine. Clips from the remote side
 * come in through onRemoteClipData and are written by applyClipData, unless the registered
 * listener consumes them. The volatile podEvent and remoteData hold the last built and last
 * received payloads, and comparing them stops a clip from bouncing back and forth; init must run
 * first because it sets the clipboard manager.
 */
package app.clipboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.coreengine.ICoreEngine;
import com.volcengine.cloudphone.apiservice.IClipBoardListener;
import com.volcengine.cloudphone.apiservice.IClipBoardServiceManager;

import app.event.EngineEvent;
import app.event.FirstRemoteVideoFrameEvent;
import app.events.DataBus;
import app.phoneview.api.PlayerContext;
import app.phoneview.api.PlayerModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClipboardSync implements IClipBoardServiceManager, PlayerModule {

    private Context context;
    private Activity activity;
    private ClipboardManager  clipboardManager;
    private ICoreEngine coreEngine;
    private IClipBoardListener clipBoardListener;
    /**
     * Last payload received from the remote side. Each sent event's data is also written into its
     * "data" key, so it stands for the clipboard content both sides are known to share.
     */
    private volatile JSONObject remoteData = new JSONObject();
    /**
     * Last event built for sending. onRemoteClipData compares incoming payloads against it and
     * drops those that match.
     */
    private volatile JSONObject podEvent = new JSONObject();
    private boolean enabled = false;
    private DataBus.Subscriber subscriber;

    /**
     * Kept as one final instance so add and remove get the same reference. A second
     * this::syncClipboardIfEnabled expression is not guaranteed to be the same object, so it might
     * not be removed.
     */
    private final ClipboardManager.OnPrimaryClipChangedListener clipChangedListener = this::syncClipboardIfEnabled;

    @Override
    public void init(PlayerContext playerContext) {
        this.context = playerContext.getContext();
        this.clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        this.coreEngine = playerContext.getCoreEngine();
        enabled = playerContext.getConfig().isEnableSyncClipBoard();
        // If the container is null or its context is not an Activity, the exception is swallowed
        // and activity stays null, which turns scheduleSync into a no-op.
        try{
            this.activity = (Activity) playerContext.getConfig().getContainer().getContext();
        }catch (Exception e){
            AcLog.d("clipBoardManager", "container is null");
        }
        // registerListener reads enabled, so the config value must be assigned before this call.
        registerListener();
        subscriber = DataBus.getInstance().forOwner(this);
        subscriber.register("firstRemoteVideoFrame", this::onFirstVideoFrame);
        subscriber.register("streamResumed", event -> onStreamResumed(event));
    }


    public void registerListener() {
        if (enabled) {
            clipboardManager.addPrimaryClipChangedListener(clipChangedListener);
        }
    }


    public void syncClipboardIfEnabled() {
        if (enabled) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            sendClipBoardDataToPod(clipData);
        }
    }

    @Override
    public boolean isEnable() {
        return enabled;
    }

    @Override
    public void setEnable(boolean enable) {
        this.enabled = enable;
        if (enable) {
            clipboardManager.addPrimaryClipChangedListener(clipChangedListener);
        } else {
            clipboardManager.removePrimaryClipChangedListener(clipChangedListener);
        }
    }

    private void onFirstVideoFrame(FirstRemoteVideoFrameEvent event) {
        scheduleSync();
    }

    private void onStreamResumed(EngineEvent event) {
        scheduleSync();
    }

    public void scheduleSync() {
        // Posting to the decor view runs sendCurrentClipToPod later on the activity's main thread
        // rather than on the thread that delivered the bus event.
        if (enabled && activity != null) {
            activity.getWindow().getDecorView().post(this::sendCurrentClipToPod);
        }
    }

    public void onRemoteClipData(JSONObject jsonObject) {
        // remoteData is replaced before any check. Even a payload with no "data" or an unsupported
        // type becomes the baseline that later local sends compare against.
        remoteData = jsonObject;
        JSONObject remoteEventData = null;
        try {
            remoteEventData = jsonObject.getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A payload whose data string matches the last event built here is an echo of a local clip
        // and is not written back.
        if (isSameEventData(podEvent, remoteData)) {
            return;
        }
        if (remoteEventData == null) {
            return;
        }
        try {
            String mimeType = remoteEventData.getString("mimeType");
            if (isUnsupportedMimeType(mimeType)){
                AcLog.i("debug-clipboard", "only support text or html, mimeType: " + mimeType);
                return;
            }
            JSONArray clipData = remoteEventData.getJSONArray("clipData");
            List<ClipData.Item> items = new ArrayList<>();
            for (int i = 0; i < clipData.length(); i++) {
                CharSequence data = (CharSequence) clipData.get(i);
                items.add(new ClipData.Item(data));
            }
            // An empty clipData array is ignored, because applyClipData needs at least one item
            // for the ClipData constructor.
            if (items.isEmpty()) {
                return;
            }
            applyClipData(mimeType, items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void applyClipData(String mimeType, List<ClipData.Item> items)  {
        Objects.requireNonNull(items, "items is null");
        int size = items.size();
        ClipData clipData = new ClipData(null, new String[] {mimeType}, items.get(0));
        for (int i = 1; i < size; i++) {
            clipData.addItem(items.get(i));
        }
        IClipBoardListener listener = this.clipBoardListener;
        // A listener that returns true consumes the clip, and the system clipboard is left
        // unchanged.
        if (listener != null && listener.onGetPodClipBoardData(clipData)) {
            return;
        }
        if (enabled) {
            // Setting the primary clip fires clipChangedListener, which rebuilds the event. If the
            // rebuilt data serialises to the same string as remoteData's data,
            // sendClipBoardDataToPod does not send it back.
            clipboardManager.setPrimaryClip(clipData);
        }
    }



    @Override
    public void release() {
        // The listener is removed no matter what enabled is, so one added by init or setEnable
        // does not outlive the module.
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(clipChangedListener);
        }
        this.coreEngine = null;
        this.context = null;
        this.activity = null;
        this.clipBoardListener = null;
        if (subscriber != null) {
            subscriber.unregisterAll();
        }
    }

    @Override
    public void sendClipBoardDataToPod(ClipData clipData) {
        JSONObject event = buildPodEvent(clipData);
        if (event == null) {
            return;
        }
        // podEvent is updated before the send decision, so even an event that is not sent becomes
        // the reference for echo checks in onRemoteClipData.
        podEvent = event;
        JSONObject remoteEventData = null;
        JSONObject podEventData = null;
        try {
            podEventData = podEvent.getJSONObject("event_data");
            remoteEventData = remoteData.getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (podEventData == null) {
            return;
        }

        // podEvent != remoteData
        if (this.coreEngine != null
                && (remoteEventData == null || !isSameEventData(podEvent, remoteData))) {

            // Sent when no remote data is known yet or when the data strings differ, so a clip
            // equal to what the remote side last reported is not resent.
            coreEngine.sendMessage(podEvent.toString());

            // 1024 * 64 = 65536 bytes. The message has already gone out at this point. Only an
            // event whose serialized bytes fit within the limit is recorded into remoteData, so
            // copying a larger clip again sends it again.
            int payloadLimit = 1024 * 64;
            if (podEvent.toString().getBytes().length > payloadLimit) {
                return;
            }

            try {
                // Recording the sent data lets the next identical local change, or an incoming
                // echo of it, be recognised as a duplicate.
                remoteData.put("data", podEventData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setBoardSyncClipListener(IClipBoardListener listener) {
        this.clipBoardListener = listener;
    }

    private void sendCurrentClipToPod() {
        ClipData newClipData = clipboardManager.getPrimaryClip();
        sendClipBoardDataToPod(newClipData);
    }

    private static final String TYPE_PLAIN = "text/plain";
    private static final String TYPE_HTML = "text/html";

    /**
     * Exact, case-sensitive string comparison against the two supported types.
     */
    private boolean isUnsupportedMimeType(String mimeType) {
        return  !mimeType.equals(TYPE_PLAIN) && !mimeType.equals(TYPE_HTML);
    }

    /**
     * The MIME type comes from the current primary clip, not from the clipData argument, and only
     * the first type is checked. Returns null when the clipboard has no description or an
     * unsupported type, so the caller's field keeps its last value.
     */
    private JSONObject buildPodEvent(ClipData clipData) {
        JSONObject podEvent = new JSONObject();
        JSONObject data = new JSONObject();
        ClipDescription clipDescription = clipboardManager.getPrimaryClipDescription();
        if (clipDescription == null) {
            return null;
        }
        String mimeType = clipDescription.getMimeType(0);
        if (isUnsupportedMimeType(mimeType)){
            AcLog.i("debug-clip", "unsupported mimeType: " + mimeType);
            return null;
        }

        JSONArray clipDataArray = new JSONArray();
        // Each item is reduced to text with coerceToText, so the JSON array holds only strings
        // whatever the items held.
        for (int i = 0; i < clipData.getItemCount(); i++) {
            clipDataArray.put(clipData.getItemAt(i).coerceToText(context));
        }

        try {
            podEvent.put("op_type", 0x11);
            data.put("mimeType", mimeType);
            data.put("clipData", clipDataArray);

            podEvent.put("event_data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return podEvent;
    }

    /**
     * Compares the two nested objects by their JSON strings, so key order counts. A missing
     * "event_data" or "data" key makes the result false, which lets sendClipBoardDataToPod send.
     */
    private boolean isSameEventData(JSONObject podEvent, JSONObject remote) {
        JSONObject podEventData = null;
        JSONObject remoteEventData = null;
        try {
            podEventData = podEvent.getJSONObject("event_data");
            remoteEventData = remote.getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (podEventData != null && remoteEventData != null) {
            return TextUtils.equals(podEventData.toString(), remoteEventData.toString());
        }
        return false;
    }


}
