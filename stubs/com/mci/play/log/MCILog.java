package com.mci.play.log;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the streaming SDK's log switch (see com.mci.play.PlaySdkManager): keeps the log types
 * that are switched on.
 */
public class MCILog {
    static final Set<String> TYPES = new CopyOnWriteArraySet<>();

    public static void addLogSwitchTypes(String type) {
        TYPES.add(type);
    }
}
