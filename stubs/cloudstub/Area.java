package cloudstub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in cloud server (see CloudStub): one area of the back end, answering the paths it
 * names on every host, over http and https. Helpers read the request and send JSON.
 */
public abstract class Area {
    final String[] paths;

    protected Area(String... paths) {
        this.paths = paths;
    }

    /** Answers one request to one of the paths; an exception answers 500. */
    protected abstract void handle(HttpExchange ex) throws Exception;

    protected static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The query string's, or a form body's, fields. */
    protected static Map<String, String> fields(String encoded) {
        Map<String, String> map = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    protected static void send(HttpExchange ex, int status, Object json) throws IOException {
        byte[] out = String.valueOf(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
