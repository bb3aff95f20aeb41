/*
 * The listener a message helper reports to; onEvent carries a MessageEvent together with a reason
 * code and text.
 */
package renranex.game.lib.core.msg;

/**
 * What a message helper reports: each incoming message (its event name as topic, and its data) and the
 * channel's events.
 */
public interface IMessageCallback {
    void onMessageReceived(String topic, String message);

    void onEvent(MessageEvent event, int reason, String message);
}
