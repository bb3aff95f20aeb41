package cloudstub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

/**
 * Part of the stand-in cloud server (see CloudStub): the app shell's calls.
 * - The game SDK's purchase-report limit (GET /toutiao/getCbkLimitState on vt-api.belvazo.example): the
 *   query signed as JrttReporter signs it, within five minutes; a paid order is to be reported with its
 *   amount, an unpaid one not. A bad sign or time answers state 0.
 * - The public-IP echo (GET /ip): {"ip": the caller's address}.
 */
public class AppArea extends Area {
    static final String SIGN_KEY = "YOUR_SIGN_KEY";

    public AppArea() {
        super("/toutiao/getCbkLimitState", "/ip");
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        if (ex.getRequestURI().getPath().equals("/ip")) {
            send(ex, 200, new JSONObject().put("ip", ex.getRemoteAddress().getAddress().getHostAddress()));
            return;
        }
        Map<String, String> q = fields(ex.getRequestURI().getRawQuery());
        String signed = "cid=" + q.get("cid") + "gid=" + q.get("gid") + "pid=" + q.get("pid") + "refer="
                + q.get("refer") + "time=" + q.get("time") + "uid=" + q.get("uid") + SIGN_KEY;
        long time = q.get("time") != null && q.get("time").matches("\\d+") ? Long.parseLong(q.get("time")) : 0;
        if (!md5(signed).equals(q.get("sign")) || Math.abs(System.currentTimeMillis() / 1000 - time) > 300) {
            send(ex, 200, new JSONObject().put("state", 0).put("msg", "sign error"));
            return;
        }
        boolean paid = "1".equals(q.get("is_success"));
        send(ex, 200, new JSONObject().put("state", 1).put("data", new JSONObject()
                .put("is_callback", paid ? 1 : 0).put("amount", paid ? Integer.parseInt(q.get("amount")) : 0)));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
