package renranex.game.lib.pass.ve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.volcengine.phone.VePhoneEngine;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import renranex.game.lib.core.inter.SDKParams;
import renranex.game.lib.core.kp.net.PassDeviceResponseBean;
import renranex.game.lib.core.log.Logger;

/**
 * The VOLC pass library: its init fails (1102, code 2400) while the engine's native libraries are
 * neither present nor downloadable, and a VOLC device from the pass server gets a controller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VeDeviceManagerTest {

    @Test
    public void initNeedsTheNativeLibrariesAndAPassDeviceGetsAController() throws Exception {
        Logger.init(RuntimeEnvironment.getApplication(), null);
        VeDeviceManager manager = new VeDeviceManager();
        try {
            BlockingQueue<String> answers = new LinkedBlockingQueue<>();
            manager.initLib(RuntimeEnvironment.getApplication(), new SDKParams("corpKey", "corp"),
                    (code, msg) -> answers.add(code + " " + msg));
            assertEquals("1102 code = 2400; errorMsg = ERROR_MESSAGE_FAILED_TO_DOWNLOAD_SO_STRING",
                    answers.poll(20, TimeUnit.SECONDS));
            assertEquals(1, VePhoneEngine.getInstance().getStatus());

            PassDeviceResponseBean.PassData data = new PassDeviceResponseBean.PassData();
            data.iaas = "VOLC";
            data.deviceid = "pod-1";
            Object[] built = new Object[2];
            manager.buildDeviceControl("{\"pkgName\":\"com.demo.cloudgame\"}", data, (code, control, error) -> {
                built[0] = code;
                built[1] = control;
            });
            assertEquals(1201, built[0]);
            assertTrue(built[1] instanceof VeDeviceController);
        } finally {
            manager.detach();
        }
    }
}
