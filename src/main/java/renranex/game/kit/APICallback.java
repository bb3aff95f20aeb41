package renranex.game.kit;

/**
 * code is one of the APIConstants values; result may be null.
 */
public interface APICallback<T> {

    void onAPICallback(int code, T result);
    
}
