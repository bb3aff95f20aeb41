/*
 * Receiver for cloud messages; CloudMessage delivers through the two-argument form, with topic and
 * payload.
 */
package renranex.game.kit;

public interface CloudMessageListener {

    void onMessage(String data);

    void onMessage(String topic, String data);

}
