package cloudstub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in cloud server (see CloudStub): the back end of the game-box SDK that the BDAI pass
 * library runs on (com.yd.elvetia.gameboxlib, its API under /api/armcmapi/sdk/v1). Every request must carry
 * the signature headers that elvetia.gamebox.HttpPoster makes with the app secret (else 403), and the event
 * reports must decrypt with it (elvetia.gamebox.Signer). The secret of an app key is secret(appKey), which
 * the channel config hands out. It answers from its state: the game server's catalogue (paged and
 * filtered), a pool of cloud devices (system property cloudstub.gameboxDevices, default 2), one per user,
 * the queue of users waiting for one (a device freed goes to the head, a jump moves a user forward), the
 * device info each device is told to mock, and the reported events. A device that the PaaS (KitArea) leases for the
 * BDAI pass library is one of its devices too (resource()), and its release ends that lease. The time a user (the
 * userId the SDK sends) plays a game on a device it grants counts, until the release, in KitArea's count, from
 * which the catalogue gives each game's totalTime (the trial) and usedTime.
 */
public class GameBoxArea extends Area {
    private static final String BASE = "/api/armcmapi/sdk/v1";
    /** The broker that a device token names: the device's line for transparent messages. */
    private static final String BROKER = "tcp://mqtt.cloudgame.example:1883";
    public static final List<JSONObject> REPORTS = new CopyOnWriteArrayList<>();
    /** Leased devices by pad code. */
    public static final Map<String, Lease> DEVICES = new ConcurrentHashMap<>();
    /** Waiting users: {userId, appId, memberLevel}, first in line first. */
    private static final List<String[]> WAITING = new ArrayList<>();
    private static final Map<Integer, Integer> LAUNCHES = new ConcurrentHashMap<>();

    private final KitArea kit;

    public static class Lease {
        public String user;
        public String token;
        public JSONObject padInfo;
        String pkgName;
        long since;
    }

    public GameBoxArea(KitArea kit) {
        super(BASE + "/");
        this.kit = kit;
    }

    /** The app secret of an app key. */
    public static String secret(String appKey) throws Exception {
        return hmac("cloudstub", appKey);
    }

    /** The apply result a BDAI control is built from, for a device that the PaaS leased. */
    public static JSONObject resource(String padCode) throws JSONException {
        Lease lease = new Lease();
        lease.token = token();
        DEVICES.put(padCode, lease);
        return new JSONObject().put("status", 0).put("data", connectInfo(padCode, lease));
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().substring(BASE.length());
        Map<String, String> query = fields(ex.getRequestURI().getRawQuery());
        String body = body(ex);
        Headers headers = ex.getRequestHeaders();
        String appKey = headers.getFirst("appKey");
        String payload = "GET".equals(ex.getRequestMethod()) ? String.join("&", sorted(query)) : body;
        if (appKey == null || !hmac(secret(appKey), appKey + headers.getFirst("timestamp") + payload)
                .equals(headers.getFirst("sign"))) {
            send(ex, 403, reply(403, "bad signature"));
        } else if (path.equals("/report/android")) {
            send(ex, 200, new JSONObject().put("responseHeader", new JSONObject().put("status", report(appKey, body))));
        } else if (path.equals("/app/list/page")) {
            send(ex, 200, reply(0, "").put("data", games(query, headers.getFirst("userId"))));
        } else {
            synchronized (GameBoxArea.class) {
                send(ex, 200, answer(path, new JSONObject(body)));
            }
        }
    }

    private JSONObject answer(String path, JSONObject req) throws Exception {
        String user = req.optString("userId");
        int appId = req.optInt("appId");
        int at = waiting(user);
        switch (path) {
            case "/device/connect/apply":
                if (appId <= 1000 || appId > 1000 + GameArea.GAMES.length) {
                    return reply(5802001, "unknown app " + appId);
                }
                JSONObject state = queueState(user, appId);
                if (state.length() == 0 && req.optInt("joinQueue") == 0) {
                    WAITING.add(new String[]{user, String.valueOf(appId), "0"});
                    state = queueState(user, appId);
                }
                return state.length() == 0 ? reply(5803002, "no free device") : reply(0, "").put("data", state);
            case "/queue/join":
                if (at < 0 && queueState(user, appId).length() == 0) {
                    int level = req.optInt("memberLevel");
                    int i = 0;
                    while (i < WAITING.size() && Integer.parseInt(WAITING.get(i)[2]) >= level) {
                        i++;
                    }
                    WAITING.add(i, new String[]{user, String.valueOf(appId), String.valueOf(level)});
                }
                return reply(0, "").put("data", queueState(user, appId));
            case "/queue/info":
                return reply(0, "").put("data", queueState(user, appId));
            case "/queue/jump":
                if (at > 0) {
                    WAITING.add(Math.max(0, at - req.optInt("jumpCount")), WAITING.remove(at));
                }
                return reply(at < 0 ? 5803003 : 0, "").put("data", queueState(user, appId));
            case "/queue/exit":
                return at < 0 ? reply(5803003, "not queuing") : reply(0, "left " + WAITING.remove(at)[0]);
            case "/device/updateBaseInfo":
            case "/device/disconnect/apply":
                Lease lease = DEVICES.get(req.optString("padCode"));
                if (lease == null) {
                    return reply(5803001, "unknown device");
                }
                if (path.endsWith("apply")) {
                    DEVICES.remove(req.optString("padCode"));
                    if (lease.user == null) {
                        kit.release(req.optString("padCode"));
                    } else {
                        kit.count(lease.user, lease.pkgName, System.currentTimeMillis() - lease.since);
                    }
                } else {
                    lease.padInfo = req.getJSONObject("padInfo");
                }
                return reply(0, "");
            default:
                return reply(404, "no such API " + path);
        }
    }

    /** The user's device, granted now when one is free and no one waits before them; else their place. */
    private static JSONObject queueState(String user, int appId) throws Exception {
        for (Map.Entry<String, Lease> device : DEVICES.entrySet()) {
            if (user.equals(device.getValue().user)) {
                return connected(device.getKey(), device.getValue());
            }
        }
        int at = waiting(user);
        String free = null;
        for (int i = Integer.getInteger("cloudstub.gameboxDevices", 2); i > 0; i--) {
            free = DEVICES.containsKey("gb-" + i) ? free : "gb-" + i;
        }
        if (free != null && (at == 0 || at < 0 && WAITING.isEmpty())) {
            Lease lease = new Lease();
            lease.user = user;
            lease.token = token();
            lease.since = System.currentTimeMillis();
            DEVICES.put(free, lease);
            int launched = at == 0 ? Integer.parseInt(WAITING.remove(0)[1]) : appId;
            lease.pkgName = GameArea.GAMES[launched - 1001];
            LAUNCHES.merge(launched, 1, Integer::sum);
            return connected(free, lease).put("queueInfo", new JSONObject().put("queueRanking", 0));
        }
        return at < 0 ? new JSONObject() : new JSONObject().put("queueInfo", new JSONObject()
                .put("queueRanking", at + 1).put("queueWaitTime", (at + 1) * 60).put("playQueueCount", WAITING.size())
                .put("supportPlayQueue", true));
    }

    private static int waiting(String user) {
        for (int i = 0; i < WAITING.size(); i++) {
            if (WAITING.get(i)[0].equals(user)) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject connected(String padCode, Lease lease) throws JSONException {
        JSONArray levels = new JSONArray();
        for (int level = 1; level <= 3; level++) {
            levels.put(new JSONObject().put("level", level).put("resolution", 5 - level).put("codeRate", 8192 >> (level - 1))
                    .put("gop", 50).put("compactedType", 2).put("maxFrameRate", 30).put("minFrameRate", 20)
                    .put("maxDropFrame", 1).put("minDropFrame", 1).put("voiceStatus", 1));
        }
        return new JSONObject().put("connectInfo", connectInfo(padCode, lease))
                .put("appSetting", new JSONObject().put("settingLevel", 1).put("appSettingList", levels));
    }

    private static JSONObject connectInfo(String padCode, Lease lease) throws JSONException {
        return new JSONObject().put("padCode", padCode).put("groupId", 1).put("deviceToken", lease.token);
    }

    private static String token() throws JSONException {
        return new JSONObject().put("session", UUID.randomUUID().toString()).put("channel", BROKER).toString();
    }

    /** The catalogue is the game server's (GameArea): gid 1001 on, with the PaaS trial and the user's played time. */
    private JSONArray games(Map<String, String> query, String user) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (String pkg : GameArea.GAMES) {
            JSONObject game = GameArea.game(pkg);
            if (query.getOrDefault("id", game.getString("gid")).equals(game.getString("gid"))
                    && query.getOrDefault("packageName", pkg).equals(pkg)
                    && game.getString("name").contains(query.getOrDefault("name", ""))) {
                found.add(new JSONObject().put("id", game.getInt("gid")).put("packageName", pkg).put("name", game.get("name"))
                        .put("totalTime", KitArea.trialSeconds()).put("usedTime", kit.playedMillis(user, pkg) / 1000)
                        .put("launchCount", LAUNCHES.getOrDefault(game.getInt("gid"), 0)));
            }
        }
        int size = Integer.parseInt(query.getOrDefault("pageSize", "10"));
        int from = (Integer.parseInt(query.getOrDefault("pageNo", "1")) - 1) * size;
        return new JSONArray(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size())));
    }

    /** Keeps an encrypted event {createTime, msg}; answers 200, or 400 when it doesn't decrypt. */
    private static int report(String appKey, String body) {
        try {
            JSONObject req = new JSONObject(body);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5.digest(secret(appKey).getBytes(StandardCharsets.UTF_8)), "AES"),
                    new IvParameterSpec(md5.digest(req.getString("createTime").getBytes(StandardCharsets.UTF_8))));
            REPORTS.add(new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(req.getString("msg"))),
                    StandardCharsets.UTF_8)));
            return 200;
        } catch (Exception e) {
            return 400;
        }
    }

    private static List<String> sorted(Map<String, String> query) {
        List<String> pairs = new ArrayList<>();
        new TreeMap<>(query).forEach((k, v) -> pairs.add(k + "=" + v));
        return pairs;
    }

    private static String hmac(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static JSONObject reply(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }
}
