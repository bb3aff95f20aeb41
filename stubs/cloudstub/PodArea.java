package cloudstub;

import com.sun.net.httpserver.HttpExchange;

import com.ss.bytertc.engine.l;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in cloud server (see CloudStub): the cloud-phone OpenAPI's PodStart
 * (POST /?Action=PodStart). It checks the request's HMAC-SHA256 signature with the secret key of
 * its access key (secretKey), then starts the asked pod, or one for the product and user, in a
 * room of the RTC stand-in, and answers its pod, room, users and token, all computed from the
 * request. The pod's screen is 720x1280.
 */
public class PodArea extends Area {

    public PodArea() {
        // Only PodStart is served here, and every other Action gets a bare 404, whereas the real
        // cloud-phone OpenAPI serves many more actions.
        super("/");
    }

    /** The secret key that this cloud gives to an access key. */
    public static String secretKey(String accessKey) {
        // The secret key here is a hash of the access key itself, so any access key signs validly;
        // the real service looks up the secret it issued to that access key.
        return hex(sha256("cloudstub/" + accessKey));
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        Map<String, String> query = fields(ex.getRequestURI().getRawQuery());
        if (!"PodStart".equals(query.get("Action"))) {
            send(ex, 404, "");
            return;
        }
        String body = body(ex);
        if (!signed(ex, query, body)) {
            send(ex, 401, error(100009, "SignatureDoesNotMatch"));
            return;
        }
        JSONObject req = new JSONObject(body);
        String product = req.optString("product_id");
        if (product.isEmpty()) {
            send(ex, 200, error(2000001, "product not exist"));
            return;
        }
        String user = req.getString("client_user_id");
        String podId = req.optString("pod_id");
        if (podId.isEmpty()) {
            podId = "pod-" + hex(sha256(product + "/" + user)).substring(0, 8);
        }
        String room = "room-" + podId;
        String podUser = "pod-user-" + podId;
        l.startPod(room, new l.Pod(podUser, 720, 1280));
        JSONObject result = new JSONObject().put("pod_id", podId).put("rtc_app_id", "rtc-" + product)
                .put("pod_user_id", podUser).put("room_id", room).put("client_user_id", user)
                .put("token", hex(sha256(room + "/" + user)))
                .put("width", 720).put("height", 1280).put("rotation", req.optInt("rotation"))
                .put("videoStream_profile_id", req.optInt("video_stream_profile_id", 1));
        send(ex, 200, new JSONObject().put("ResponseMetadata", new JSONObject().put("Action", "PodStart"))
                .put("Result", result));
    }

    /**
     * Signed as the request signer does: the canonical request (method, path, sorted query, the
     * signed headers, the body's hash) under a key chained from the secret key over the date,
     * region, service and "request".
     */
    private static boolean signed(HttpExchange ex, Map<String, String> query, String body) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String date = ex.getRequestHeaders().getFirst("X-Date");
        String bodyHash = hex(sha256(body));
        if (auth == null || date == null || !bodyHash.equals(ex.getRequestHeaders().getFirst("X-Content-Sha256"))) {
            return false;
        }
        String[] credential = auth.replaceAll(".*Credential=([^,]*),.*", "$1").split("/");
        if (credential.length != 5 || !credential[1].equals(date.substring(0, 8))) {
            return false;
        }
        StringBuilder canonicalQuery = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(query).entrySet()) {
            canonicalQuery.append(canonicalQuery.length() > 0 ? "&" : "").append(encode(field.getKey()))
                    .append('=').append(encode(field.getValue()));
        }
        // The canonical request here is always built for POST on "/" with exactly x-content-sha256
        // and x-date as the signed headers, and the SignedHeaders part of Authorization is never
        // read; X-Date is compared only against the credential's date and not against the current
        // time.
        String canonical = "POST\n/\n" + canonicalQuery + "\nx-content-sha256:" + bodyHash + "\nx-date:" + date
                + "\n\nx-content-sha256;x-date\n" + bodyHash;
        String scope = credential[1] + "/" + credential[2] + "/" + credential[3] + "/" + credential[4];
        byte[] key = secretKey(credential[0]).getBytes(StandardCharsets.UTF_8);
        for (int i = 1; i < 5; i++) {
            key = hmac(key, credential[i]);
        }
        String signature = hex(hmac(key, "HMAC-SHA256\n" + date + "\n" + scope + "\n" + hex(sha256(canonical))));
        return auth.endsWith("Signature=" + signature);
    }

    private static String encode(String value) {
        StringBuilder out = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if (c < 128 && Character.isLetterOrDigit(c) || "_-!.~'()*".indexOf(c) >= 0) {
                out.append(c);
            } else {
                out.append(String.format("%%%02X", b & 0xff));
            }
        }
        return out.toString();
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("ResponseMetadata", new JSONObject().put("Action", "PodStart")
                .put("Error", new JSONObject().put("CodeN", code).put("Message", message)));
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(byte[] key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
