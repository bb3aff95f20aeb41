/*
 * Adapts a Java-WebSocket client to the Listener: open, text messages and close are passed on,
 * while errors are only logged. The callbacks run on the client's own thread, not on the caller's.
 */
package renranex.cloud.kit.msg;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

import renranex.game.lib.core.log.Logger;

/**
 * The WebSocket kit's entry: one connection to a ws:// address, whose text messages and close go to
 * the Listener. A closed Messager is not reused.
 */
public class Messager {
    public interface Listener {
        void onOpen();

        void onMessage(String message);

        void onClose(String reason);
    }

    private final WebSocketClient client;

    public Messager(String url, Listener listener) {
        // URI.create throws IllegalArgumentException for a malformed url, so a bad address fails
        // the constructor.
        client = new WebSocketClient(URI.create(url)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                listener.onOpen();
            }

            @Override
            public void onMessage(String message) {
                listener.onMessage(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // The close code and reason are joined with a space; for example, a normal close
                // with no reason gives '1000 '.
                listener.onClose(code + " " + reason);
            }

            @Override
            public void onError(Exception ex) {
                Logger.Error("WebSocket " + ex);
            }
        };
    }

    public void connect() {
        // Returns at once; onOpen or onClose later reports the outcome.
        client.connect();
    }

    public boolean isOpen() {
        return client.isOpen();
    }

    public void send(String message) {
        client.send(message);
    }

    public void close() {
        client.close();
    }
}
