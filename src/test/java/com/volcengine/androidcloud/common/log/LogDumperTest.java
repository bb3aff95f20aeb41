/*
 * Checks that initialising logging while external storage is not in a usable state leaves
 * LogDumper with no log directory. The test saves the static logPath by reflection and clears it.
 * It then sets the storage state and calls AcLog.init. Finally it restores the saved value, so
 * later tests in the same JVM still see it.
 */
package com.volcengine.androidcloud.common.log;

import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LogDumperTest {

    @Test
    public void initWithoutExternalStorageKeepsNoLog() throws Exception {
        // The log directory is kept for the JVM once set; this test starts from none.
        Field logPath = LogDumper.class.getDeclaredField("logPath");
        logPath.setAccessible(true);
        Object kept = logPath.get(null);
        logPath.set(null, null);
        try {
            ShadowEnvironment.setExternalStorageState("unknown");
            AcLog.init(RuntimeEnvironment.getApplication(), "sdkLog");
            assertNull(logPath.get(null));
        } finally {
            logPath.set(null, kept);
        }
    }
}
