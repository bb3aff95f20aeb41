/*
 * Adds changeType to the message helper contract; it chooses the channel the proxy forwards to.
 */
package renranex.game.lib.core.msg;

/**
 * A message helper that stands for several channels and switches between them (1 = WebSocket, 2 = MQTT).
 */
public interface IMessageHelperProxy extends IMessageHelper {
    void changeType(int type);
}
