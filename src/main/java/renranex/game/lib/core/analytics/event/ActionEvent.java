/*
 * Builds the user-action analytics event tagged "action". A head carries the session identity
 * copied from BASE, a global sequence number, the event code and the client time, and a body
 * carries package, pad code and guid plus any extra fields. Normal and Error create events with
 * just a code, or a code and extra fields, and the payload is built once and reused for every send
 * of that event.
 */
package renranex.game.lib.core.analytics.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import renranex.game.lib.core.analytics.BaseEvent;
import renranex.game.lib.core.bean.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionEvent extends BaseEvent<ActionEvent> {
    public static final String SDK_SDK_INIT_START = "SDK_SDK_INIT_START";
    public static final String SDK_SDK_INIT_OK = "SDK_SDK_INIT_OK";
    public static final String SDK_SDK_INIT_ERROR = "SDK_SDK_INIT_ERROR";
    public static final String SDK_QUEUE_ENTER_OK = "SDK_QUEUE_ENTER_OK";
    public static final String SDK_QUEUE_QUERY_ERROR = "SDK_QUEUE_QUERY_ERROR";
    public static final String SDK_QUEUE_EXIT_OK = "SDK_QUEUE_EXIT_OK";
    public static final String SDK_DEVICE_APPLY_START = "SDK_DEVICE_APPLY_START";
    public static final String SDK_DEVICE_APPLY_BUSY = "SDK_DEVICE_APPLY_BUSY";
    public static final String SDK_DEVICE_APPLY_ERROR = "SDK_DEVICE_APPLY_ERROR";
    public static final String SDK_DEVICE_APPLY_OK = "SDK_DEVICE_APPLY_OK";
    public static final String SDK_VIDEO_PLAYING_START = "SDK_VIDEO_PLAYING_START";
    public static final String SDK_VIDEO_PLAYING_OK = "SDK_VIDEO_PLAYING_OK";
    public static final String SDK_VIDEO_PLAYING_ERROR = "SDK_VIDEO_PLAYING_ERROR";
    public static final String SDK_VIDEO_PLAYING_USERLEAVE = "SDK_VIDEO_PLAYING_USERLEAVE";
    public static final String SDK_VIDEO_PLAYING_CLOSE = "SDK_VIDEO_PLAYING_CLOSE";

    private String evt;
    private JSONObject ext;
    /**
     * Static and shared by all ActionEvent instances, so sequence numbers rise across every event
     * in the process.
     */
    private static AtomicInteger mSerialNumGenerator = new AtomicInteger(0);

    /**
     * Copies the current BASE fields, so later changes to BASE do not reach this event.
     */
    public ActionEvent() {
        super(BASE);
    }

    public void setExt(JSONObject ext) {
        this.ext = ext;
    }

    public void setEvt(String evt) {
        this.evt = evt;
    }

    @Override
    public JSONObject getP() {
        // The payload is cached in mReqParams, so retries resend the same seqnum and clnttm; an
        // empty cache is rebuilt. If a JSONException is thrown before head is stored, null is
        // returned and the still-empty cache is built again on the next call.
        if (mReqParams == null || mReqParams.length() <= 0) {
            try {
                mReqParams = new JSONObject();
                JSONObject fObj = new JSONObject();
                fObj.put("initid", initid);
                fObj.put("sessionid", sessionid);
                // Advances only when a payload is actually built, not on cached calls; with the
                // counter at 0 the first payload built gets 1.
                fObj.put("seqnum", mSerialNumGenerator.incrementAndGet());
                fObj.put("event", evt);
                fObj.put("clnttm", System.currentTimeMillis());
                fObj.put("deviceid", deviceid);
                fObj.put("corpkey", corpKey);
                // Falls back to empty strings so userid and channel stay present when AppInfo has
                // no value.
                fObj.put("userid", (AppInfo.getAppUuid() != null ? AppInfo.getAppUuid() : ""));
                fObj.put("channel", (AppInfo.getChannel() != null ? AppInfo.getChannel() : ""));

                JSONObject pObj = new JSONObject();
                if (pkgName != null) {
                    pObj.put("pkgname", pkgName);
                }

                if (padCode != null) {
                    pObj.put("padcode", padCode);
                }

                if (userGuid != null) {
                    pObj.put("guid", userGuid);
                }

                // ext参数
                if (ext != null && ext.length() > 0) {
                    String key;
                    Iterator<String> iterator = ext.keys();
                    while (iterator.hasNext()) {
                        key = iterator.next();
                        pObj.put(key, ext.opt(key));
                    }
                }

                mReqParams.put("head", fObj);
                mReqParams.put("body", pObj);
                return mReqParams;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            return mReqParams;
        }
        return null;
    }

    @Override
    public String getF() {
        return "action";
    }


    /**
     * Creates an event with only an event code and no extra fields.
     */
    public static class Normal {
        public static ActionEvent CREATOR(@NormalCode String evt) {
            ActionEvent event = new ActionEvent();
            event.setEvt(evt);
            return event;
        }
    }

    /**
     * Creates an event with an event code and extra body fields taken from ext.
     */
    public static class Error {
        public static ActionEvent CREATOR(@ErrorCode String evt, JSONObject ext) {
            ActionEvent event = new ActionEvent();
            event.setEvt(evt);
            event.setExt(ext);
            return event;
        }
    }

    /**
     * Source-only markers for CREATOR parameters, with no members and no runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NormalCode {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
    }
}
