/*
 * Queues outgoing envelopes for the current device and hands them to a Messager socket once it
 * reports open. connect builds at most one Messager at a time, and onClose drops it so that the
 * next connect builds a fresh one. sendMessage, flush (called only from them), onOpen and onClose
 * all run under the helper's lock, so the pending list is only touched under that lock. Messages
 * queued before the socket opens go out in their original order when onOpen flushes. Once stop
 * clears the device, later sends are dropped instead of queued.
 */
package renranex.game.msg;

import java.util.ArrayList;
import java.util.List;

import renranex.cloud.kit.msg.Messager;
import renranex.game.lib.core.msg.MessageEvent;

/**
 * The cloud message channel over WebSocket (type 1), to the cloud's message endpoint. Each message
 * names its device in the envelope; what the app sends before the socket is open waits for it.
 */
public class WebSocketHelper extends MessageHelper implements Messager.Listener {
    private static final String URL = "ws://msg.cloudgame.example:8090/";
    private final List<String> pending = new ArrayList<>();
    private Messager messager;

    @Override
    public synchronized void connect() {
        // While a Messager exists, whether open or still connecting, another connect or start does
        // nothing.
        if (messager == null) {
            messager = new Messager(URL, this);
            messager.connect();
        }
    }

    @Override
    public void start(String deviceId) {
        this.deviceId = deviceId;
        connect();
    }

    @Override
    public void stop() {
        deviceId = null;
    }

    @Override
    public synchronized void destory() {
        stop();
        if (messager != null) {
            messager.close();
        }
    }

    @Override
    public synchronized void sendMessage(String type, int code, String errMsg, String data) {
        // With no device, either before start or after stop, the message is dropped and never
        // queued.
        if (deviceId == null) {
            return;
        }
        pending.add(envelope(type, code, errMsg, data));
        flush();
    }

    private void flush() {
        // While the socket is closed or connecting, envelopes stay in pending, and every later
        // send or onOpen retries all of them in order.
        if (messager != null && messager.isOpen()) {
            for (String message : pending) {
                messager.send(message);
            }
            // The list is cleared only after every queued envelope has been handed to send.
            pending.clear();
        }
    }

    @Override
    public synchronized void onOpen() {
        event(MessageEvent.onConnect, null);
        flush();
    }

    @Override
    public void onMessage(String message) {
        received(message);
    }

    @Override
    public synchronized void onClose(String reason) {
        // Dropping the reference lets the next connect, for example from start, build a new
        // Messager. Queued envelopes stay in pending for it.
        messager = null;
        event(MessageEvent.onClose, reason);
    }
}
