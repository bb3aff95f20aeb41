/*
 * The channel events a message helper reports: connected, closed or failed.
 */
package renranex.game.lib.core.msg;

public enum MessageEvent {
    onConnect, onClose, onFailure
}
