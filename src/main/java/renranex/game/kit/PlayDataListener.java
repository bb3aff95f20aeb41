package renranex.game.kit;

/**
 * onNoOpsTimeout runs on the main thread, and its return value is ignored.
 */
public interface PlayDataListener {
    boolean onNoOpsTimeout(int i, long j);

    void onPingUpdate(int i);

    void onPlayInfo(String str);
}
