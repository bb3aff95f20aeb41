package cloudstub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the stand-in cloud server (see CloudStub): the analytics collector. It takes a form with the
 * event kind f and its JSON payload p, keeps each event (kind added as "f") in arrival order, and
 * refuses a form without them with 400.
 */
public class CollectArea extends Area {
    public static final List<JSONObject> EVENTS = new CopyOnWriteArrayList<>();

    public CollectArea() {
        super("/v3/udcmsp/collect");
        EVENTS.clear();
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        Map<String, String> form = fields(body(ex));
        if (form.get("f") == null || form.get("p") == null || !form.get("p").startsWith("{")) {
            send(ex, 400, "");
            return;
        }
        EVENTS.add(new JSONObject(form.get("p")).put("f", form.get("f")));
        send(ex, 200, "{}");
    }
}
