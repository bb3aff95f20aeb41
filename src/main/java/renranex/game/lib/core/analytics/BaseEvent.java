/*
 * Carries the identity fields shared by all analytics events, plus the send and retry hooks. A
 * static BASE template holds the corp key, device and user ids and session ids, and each
 * constructor copies them, so init must run before events are built. Subclasses give the payload
 * through getP and a type tag through getF, and send passes the event to MobClickAgent, which
 * calls back onSendSuccess or send.
 */
package renranex.game.lib.core.analytics;

import java.util.Date;

import renranex.game.lib.core.analytics.event.ActionEvent;
import renranex.game.lib.core.bean.AppInfo;

import org.json.JSONObject;

public abstract class BaseEvent<T> implements Cloneable  {
    protected String deviceid;
    protected String uid;
    protected String corpKey;
    protected String sessionid;
    protected String initid;
    protected String pkgName;
    protected String padCode;
    protected String userGuid;
    protected JSONObject mReqParams;
    /**
     * Decremented on each send, and a non-200 reply triggers a resend only while it is above zero,
     * so the default of 2 allows two posts in total.
     */
    public int mRetryTimes = 2;

    public static final ActionEvent BASE = new ActionEvent();

    public synchronized void init(String corpKey) {
        // Returns early only when BASE already has an init id and the same corp key; otherwise ids
        // and session are renewed and package and pad code cleared, while userGuid is kept.
        if (BASE.corpKey != null && BASE.initid != null) {
            if (BASE.corpKey.equals(corpKey)) {
                return;
            }
        }
        BASE.corpKey = corpKey;
        BASE.deviceid = AppInfo.getDeviceId();
        BASE.uid = AppInfo.getAppUuid();
        BASE.initid = createSessionId();
        BASE.sessionid = BASE.initid;
        BASE.padCode = null;
        BASE.pkgName = null;
    }

    public BaseEvent(BaseEvent event) {
        // BASE is still null while its own ActionEvent is being constructed, so the template skips
        // the copy.
        if (event != null) {
            this.deviceid = event.deviceid;
            this.uid = event.uid;
            this.corpKey = event.corpKey;
            this.sessionid = event.sessionid;
            this.initid = event.initid;
            this.pkgName = event.pkgName;
            this.padCode = event.padCode;
            this.userGuid = event.userGuid;
        }
    }

    public static String createSessionId() {
        // r falls in 100 to 999, so with millis 12345 and r 427 the id is ar12345427.
        int r = ((int) (Math.random() * 900)) + 100;

        return "ar" + new Date().getTime() + r;
    }

    public abstract JSONObject getP();
    public abstract String getF();

    public void onSendSuccess() {
    }

    public void send() {
        mRetryTimes--;
        MobClickAgent.sendEvent(this);
    }

    public int getRetryTimes () {
        return mRetryTimes;
    }

    public String getRequestUrl() {
        return "https://collect.example/v3/udcmsp/collect";
    }

    public String getCorpKey() {
        return corpKey;
    }

    public String getInitId() {
        return initid;
    }

    public String getSessionId() {
        return sessionid;
    }

    public void setSessionId(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setPadCode(String padCode) {
        this.padCode = padCode;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    @Override
    public String toString() {
        return "f: " + getF() + ", p: " + getP().toString();
    }
}
