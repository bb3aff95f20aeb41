package cloudstub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Part of the stand-in cloud server (see CloudStub): the SDK's channel config, the PaaS device connect,
 * which leases one of its cloud devices to a phone, and the first-frame report on a lease's ticket.
 * The pool size is the system property cloudstub.devices (default 4); a phone holds one lease at a time,
 * for its asked play time (default 30 minutes), but no longer than the game's trial (TRIAL_SECONDS, which
 * only a test's own call to setTrial changes) leaves it: the lease's time runs from its first frame, and it
 * counts as played until the device's release (release) or the lease's end. A phone whose trial of a game
 * is used up gets no device for it (10004). The back ends it runs are
 * the system property cloudstub.iaas (default "BDAI,VOLC"); a BDAI device is one of the game-box back
 * end's (GameBoxArea), whose app secret the channel config hands out.
 */
public class KitArea extends Area {
    /** The pass back ends this PaaS runs, by the client's supportLibs flag, preferred first. */
    private static final String[][] IAAS = {{"4", "BDAI"}, {"8", "VOLC"}};
    /** The trial of each game, in seconds. */
    public static final long TRIAL_SECONDS = 1800;
    private static long trialSeconds = TRIAL_SECONDS;

    private final Map<String, Lease> leases = new ConcurrentHashMap<>();
    /** Milliseconds played in ended leases, by phone and game. */
    private final Map<String, Long> played = new ConcurrentHashMap<>();

    private static class Lease {
        String uuid;
        String pkgName;
        String device;
        long playtime;
        long until;
        long firstFrame;
    }

    /** A test's own call only: the trial of each game from now on, in seconds. */
    public static void setTrial(long seconds) {
        trialSeconds = seconds;
    }

    public KitArea() {
        super("/kp/api/cp/resource/channel/data", "/api/device/connect", "/api/video/first/frame/report");
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("/channel/data")) {
            // Any non-empty corpKey gets a channel config here: its access key and app secret are
            // made from the key itself, not looked up for a registered channel.
            String corpKey = fields(ex.getRequestURI().getRawQuery()).get("corpKey");
            boolean given = corpKey != null && !corpKey.isEmpty();
            send(ex, given ? 200 : 400, given ? channelData(corpKey) : new JSONObject().put("c", 1).put("msg", "corpKey missing"));
        } else if (path.endsWith("/connect")) {
            send(ex, 200, connect(new JSONObject(body(ex))));
        } else {
            Lease lease = leases.get(new JSONObject(body(ex)).optString("ticket"));
            if (lease != null && lease.firstFrame == 0) {
                lease.firstFrame = System.currentTimeMillis();
                lease.until = lease.firstFrame + lease.playtime * 1000;
            }
            send(ex, 200, reply(lease != null ? 0 : 1, lease != null ? "ok" : "unknown ticket"));
        }
    }

    private static JSONObject channelData(String corpKey) throws Exception {
        JSONObject d = new JSONObject().put("kpck", corpKey).put("ak", corpKey + "-ak").put("sk", GameBoxArea.secret(corpKey + "-ak"))
                .put("bdai", 1).put("recoverCloudData", "1");
        return new JSONObject().put("c", 0).put("msg", "").put("d", d);
    }

    private synchronized JSONObject connect(JSONObject req) throws Exception {
        String pkgName = req.optString("pkgName");
        String uuid = req.optString("uuid");
        if (pkgName.isEmpty() || uuid.isEmpty() || req.optString("corpKey").isEmpty()) {
            return reply(10001, "corpKey, pkgName and uuid are required");
        }
        String iaas = null;
        for (String[] pass : IAAS) {
            if (iaas == null && (req.optInt("supportLibs") & Integer.parseInt(pass[0])) != 0
                    && System.getProperty("cloudstub.iaas", "BDAI,VOLC").contains(pass[1])) {
                iaas = pass[1];
            }
        }
        if (iaas == null) {
            return reply(10002, "no supported pass library");
        }
        long now = System.currentTimeMillis();
        end(l -> l.until < now || l.uuid.equals(uuid));
        long trialLeft = (trialSeconds * 1000 - playedMillis(uuid, pkgName)) / 1000;
        if (trialLeft <= 0) {
            return reply(10004, "trial used up");
        }
        if (leases.size() >= Integer.getInteger("cloudstub.devices", 4)) {
            return reply(10003, "no free device");
        }
        JSONObject extra = req.optJSONObject("extra") != null ? req.optJSONObject("extra") : new JSONObject();
        long playtime = Math.min(extra.optLong("availablePlaytime", 1800), trialLeft);
        Lease lease = new Lease();
        lease.uuid = uuid;
        lease.pkgName = pkgName;
        lease.device = "dev-" + pkgName + "-" + Integer.toHexString(uuid.hashCode());
        lease.playtime = playtime;
        lease.until = now + playtime * 1000;
        String ticket = UUID.randomUUID().toString();
        leases.put(ticket, lease);
        JSONObject appConfig = new JSONObject().put("quality", 2).put("voiceStatus", 1).put("trialDuration", playtime)
                .put("touchTimeOut", extra.optLong("foregroundTimeOut", 300))
                .put("gameTimeOut", extra.optLong("backgroundTimeOut", 120)).put("videoConfigs", videoConfigs());
        JSONObject data = new JSONObject().put("iaas", iaas).put("deviceid", lease.device).put("devicetype", "game")
                .put("devicenum", lease.device).put("direction", 0).put("ticket", ticket).put("mqtt", 1)
                .put("resource", "BDAI".equals(iaas) ? GameBoxArea.resource(lease.device) : new JSONObject())
                .put("appConfig", appConfig);
        return reply(0, "ok").put("data", data);
    }

    static long trialSeconds() {
        return trialSeconds;
    }

    /** The device's release: its lease ends, and its played time is counted. */
    synchronized void release(String device) {
        end(l -> l.device.equals(device));
    }

    /** Counts played time of a game on a phone. */
    void count(String phone, String pkgName, long ms) {
        played.merge(phone + " " + pkgName, ms, Long::sum);
    }

    private void end(Predicate<Lease> ended) {
        long now = System.currentTimeMillis();
        leases.values().removeIf(l -> {
            if (ended.test(l)) {
                count(l.uuid, l.pkgName, playedIn(l, now));
                GameBoxArea.DEVICES.remove(l.device);
                return true;
            }
            return false;
        });
    }

    /** Milliseconds the phone has played the game: its ended leases and the one it holds. */
    long playedMillis(String uuid, String pkgName) {
        long now = System.currentTimeMillis();
        long ms = played.getOrDefault(uuid + " " + pkgName, 0L);
        for (Lease lease : leases.values()) {
            if (lease.uuid.equals(uuid) && lease.pkgName.equals(pkgName)) {
                ms += playedIn(lease, now);
            }
        }
        return ms;
    }

    private static long playedIn(Lease lease, long now) {
        return lease.firstFrame > 0 ? Math.max(0, Math.min(now, lease.until) - lease.firstFrame) : 0;
    }

    /** Quality 1 (highest) to 3: 1080p, 720p, 540p. */
    private static JSONArray videoConfigs() throws JSONException {
        JSONArray configs = new JSONArray();
        for (int quality = 3; quality >= 1; quality--) {
            int width = new int[]{1080, 720, 540}[quality - 1];
            configs.put(new JSONObject().put("quality", quality).put("width", width).put("height", width * 16 / 9)
                    .put("codeRate", 8192 >> (quality - 1)).put("minFrameRate", 20).put("maxFrameRate", 30)
                    .put("minDropFrame", 1).put("maxDropFrame", 2));
        }
        return configs;
    }

    private static JSONObject reply(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("ts", System.currentTimeMillis());
    }
}
