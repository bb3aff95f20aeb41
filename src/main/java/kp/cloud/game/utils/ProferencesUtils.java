package kp.cloud.game.utils;

import renranex.game.lib.core.utils.PreferencesUtils;

/**
 * The play screen's settings, kept where the SDK keeps its own.
 */
public class ProferencesUtils extends PreferencesUtils {
}
