/*
 * Posts analytics events through one static request queue: each event becomes a non-cached POST
 * with form fields f, the type tag, and p, the JSON payload, and a listener reports the outcome
 * back to the event.
 */
package renranex.game.lib.core.analytics;

import com.renranex.netqueue.base.Request;
import com.renranex.netqueue.core.RequestQueue;
import com.renranex.netqueue.core.SimpleNet;
import com.renranex.netqueue.requests.StringRequest;

import java.util.Map;

import renranex.game.lib.core.log.Logger;

public class MobClickAgent {
    private static RequestQueue mQueue = SimpleNet.newRequestQueue();

    public static void sendEvent(BaseEvent event) {
        if (event == null) {
            return;
        }

        // toString calls getP, so the payload is built here before createRequest builds it again;
        // ActionEvent and AppEvent return their cached copy the second time.
        Logger.Info(event.toString());

        mQueue.addRequest(createRequest(event));
    }

    public static Request createRequest(final BaseEvent event) {
        StringRequest request = new StringRequest(Request.HttpMethod.POST, event.getRequestUrl(), new MyRequestListener(event));
        Map<String, String> parameters = request.getParams();
        parameters.put("f", event.getF());
        parameters.put("p", event.getP().toString());
        request.setShouldCache(false);
        return request;
    }

    private static class MyRequestListener implements Request.RequestListener<String> {
        BaseEvent event;

        private MyRequestListener(BaseEvent event) {
            this.event = event;
        }
        @Override
        public void onComplete(int statusCode, String response, String errMsg) {
            // Only status 200 counts as success; any other status is logged and the event resent
            // while its retry count is above zero.
            if (statusCode == 200) {
                if (event != null) {
                    event.onSendSuccess();
                }
            } else {
                Logger.Info((event != null ? event.getF() : "") + ", 打点失败, " + statusCode + ", " + response);

                // try resend
                if (event != null && event.getRetryTimes() > 0) {
                    event.send();
                }
            }

            // Dropping the reference lets the event be collected once this reply has been handled.
            event = null;
        }
    }
}
