/*
 * Sends a Request and gets its one outcome back to it. send moves the work to the IO pool. execute
 * opens the connection, copies the method and headers, writes any body and reads the whole answer
 * as UTF-8 text. It then calls deliver with the status, or with -1 and the exception text when
 * anything throws. CallbackRequest's deliver hops to the main thread, so the HTTP work never runs
 * there.
 */
package app.http;

import com.volcengine.androidcloud.common.executor.CommonExecutors;
import com.volcengine.androidcloud.common.log.AcLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Runs requests on the IO pool over HttpURLConnection.
 */
public class HttpDispatcher {
    private static final HttpDispatcher INSTANCE = new HttpDispatcher();

    public static HttpDispatcher getInstance() {
        return INSTANCE;
    }

    public void send(Request request) {
        // This returns at once; the outcome only ever reaches the request through deliver.
        CommonExecutors.getInstance().executeIO(() -> execute(request));
    }

    private void execute(Request request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // The connect and read limits are each 10 seconds; running past either throws and ends
            // as (-1, reason).
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(request.method);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A null body opens no output stream, so a GET has no body unless one is set.
            if (request.body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body);
                }
            }
            int code = connection.getResponseCode();
            // getInputStream throws for statuses of 400 and up, so those read the error stream to
            // keep the server's error body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            // getErrorStream can return null when the server sent no body; the message is then the
            // empty string.
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    response.write(buffer, 0, read);
                }
                in.close();
            }
            request.deliver(code, new String(response.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            AcLog.e("HttpDispatcher", "request failed " + request.getUrl(), e);
            request.deliver(-1, e.toString());
        } finally {
            if (connection != null) {
                // In finally, so the connection is released on success and on failure alike.
                connection.disconnect();
            }
        }
    }
}
