package kp.cloud.game.utils;

/**
 * The phone's identity, as the SDK reads it.
 */
public class DeviceUtils extends renranex.game.lib.core.utils.DeviceUtils {
}
