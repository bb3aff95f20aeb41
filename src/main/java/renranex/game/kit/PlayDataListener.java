/*
 * Receives idle-timeout, ping and play-info callbacks forwarded by GameController.
 */
package renranex.game.kit;

public interface PlayDataListener {
    boolean onNoOpsTimeout(int type, long timeout);

    void onPingUpdate(int ping);

    void onPlayInfo(String info);
}
