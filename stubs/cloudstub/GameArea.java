package cloudstub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in cloud server (see CloudStub): the game server of the play screen. The info of one
 * game for one phone (its trial and the time that phone played it, which KitArea keeps), the games
 * recommended on leaving one, the app's settings, and each game's full APK (with Range) and images. Its
 * catalogue is GAMES; a game's fields are made from its package name, e.g. gid 1001 for the first.
 */
public class GameArea extends Area {
    public static final String[] GAMES = {"com.demo.cloudgame", "com.demo.racing", "com.demo.puzzle", "com.demo.cards"};
    /** Size of each game's APK, in bytes. */
    public static final int APK_SIZE = 2 * 1024 * 1024;
    private static final String HOST = "https://api.cloudgame.example";

    private final KitArea kit;

    public GameArea(KitArea kit) {
        super("/kp/api/cp/game/", "/kp/api/cp/app/config", "/kp/apk/", "/kp/img/");
        this.kit = kit;
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = fields(ex.getRequestURI().getRawQuery());
        String corpKey = query.get("corpKey");
        if (path.startsWith("/kp/apk/")) {
            apk(ex, path.replaceAll("^/kp/apk/|\\.apk.*$", ""));
        } else if (path.startsWith("/kp/img/")) {
            image(ex, path);
        } else if (corpKey == null || corpKey.isEmpty()) {
            send(ex, 400, new JSONObject().put("c", 1).put("msg", "corpKey missing"));
        } else if (path.endsWith("/game/info") && query.get("pkgName") != null) {
            JSONObject game = game(query.get("pkgName"))
                    .put("totalTime", KitArea.trialSeconds())
                    .put("usedTime", kit.playedMillis(String.valueOf(query.get("uuid")), query.get("pkgName")) / 1000);
            send(ex, 200, ok(game));
        } else if (path.endsWith("/exit/list")) {
            JSONArray list = new JSONArray();
            for (String pkg : GAMES) {
                if (!("kp-" + pkg).equals(query.get("kpGameId"))) {
                    list.put(game(pkg));
                }
            }
            send(ex, 200, ok(list));
        } else if (path.endsWith("/app/config")) {
            JSONObject speed = new JSONObject().put("time", 3).put("step", 512)
                    .put("speed", "1-0-50-10240,2-51-80-2048,2-81-100-1024,0-101-150-512,0-151-10000-0")
                    .put("limit", "0-50-2048,51-100-1024,101-150-512,151-10000-0");
            send(ex, 200, ok(new JSONObject().put("downloadSpeed", speed).put("exitAlertNum", 3)
                    .put("gameDelayHide", false).put("gameDownRateShow", true)));
        } else {
            send(ex, 404, new JSONObject().put("c", 404).put("msg", "no such API"));
        }
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("c", 0).put("msg", "").put("d", data);
    }

    static JSONObject game(String pkg) throws JSONException {
        String word = pkg.substring(pkg.lastIndexOf('.') + 1);
        int index = Arrays.asList(GAMES).indexOf(pkg);
        return new JSONObject().put("gid", index >= 0 ? 1001 + index : 2000 + Math.abs(pkg.hashCode() % 1000))
                .put("pkgName", pkg).put("name", Character.toUpperCase(word.charAt(0)) + word.substring(1))
                .put("kpGameId", "kp-" + pkg)
                .put("iconUrl", HOST + "/kp/img/" + pkg + "/icon.png").put("coverUrl", HOST + "/kp/img/" + pkg + "/cover.png")
                // The app puts its channel in place of {CHANNEL}, after decoding the URL.
                .put("downloadUrl", HOST + "/kp/apk/" + pkg + ".apk%3Fchannel%3D%7BCHANNEL%7D")
                .put("downloadType", "1").put("enableDownload", 1).put("downloadApkSize", (APK_SIZE + 1048575) / 1048576)
                .put("useSDK", "KP").put("playCount", 10000 + Math.abs(pkg.hashCode() % 1000));
    }

    /** The game's APK, or the part from a "bytes=N-" Range on. */
    private static void apk(HttpExchange ex, String pkg) throws Exception {
        byte[] apk = new byte[APK_SIZE];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (pkg.hashCode() + i * 31);
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        if (from >= apk.length && from > 0) {
            ex.sendResponseHeaders(416, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, apk.length - from);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(apk, from, apk.length - from);
        } catch (IOException e) {
            // The app paused the download.
        }
    }

    /** A plain image in the game's own colour: /kp/img/PKG/NAME.png. */
    private static void image(HttpExchange ex, String path) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.split("/")[3].hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream os = ex.getResponseBody()) {
            png.writeTo(os);
        }
    }
}
