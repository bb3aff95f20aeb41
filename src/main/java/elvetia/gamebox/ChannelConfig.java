/*
 * Returns the fixed channel name that this SDK reports for itself.
 */
package elvetia.gamebox;

/**
 * 本SDK的应用渠道
 */
public class ChannelConfig {
    private static final String CHANNEL = "gamebox";

    public static String getChannel() {
        return CHANNEL;
    }
}
