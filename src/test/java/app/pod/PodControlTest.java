/*
 * Drives PodControl through a PlayerContext whose stream listener is a dynamic proxy. The proxy
 * records each callback as its method name followed by its arguments, and those records are
 * compared with strings built from ErrorCode pairs. A second test feeds error bodies to
 * ErrorMapper instances built for two service types and checks which SDK error each body yields.
 * The third test has the host release the PodControl from inside its own onPodExit callback, and
 * checks that a remote user's exit through the DataBus engine listener still produces exactly one
 * callback.
 */
package app.pod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.events.DataBus;
import app.net.ErrorMapper;
import app.phoneview.api.PlayerContext;

import com.volcengine.androidcloud.common.ErrorCode;
import com.volcengine.androidcloud.common.utils.collection.Pair;
import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;
import com.volcengine.cloudphone.base.CloudConfig;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * What the host is told for each reason the pod exits for, and how the pod start service's error
 * codes map to SDK errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PodControlTest {

    @Test
    public void podExitReasonsMapToErrorCodes() throws Exception {
        List<String> told = new ArrayList<>();
        // The proxy returns null for every IStreamListener method, so only callbacks returning
        // void or an object can go through it. Each call is recorded as, for example, "onPodExit
        // [code, message]" through Arrays.toString.
        IStreamListener listener = (IStreamListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IStreamListener.class}, (proxy, method, args) -> {
                    told.add(method.getName() + " " + Arrays.toString(args));
                    return null;
                });
        PodControl pod = new PodControl();
        pod.init(new PlayerContext(RuntimeEnvironment.getApplication(), null, null,
                new CloudConfig.Builder().streamListener(listener).build(), null, null, null, null));

        // Reasons 0 to 5 are expected to map, in order, to the six codes below. The unlisted
        // reason 9 is expected to give the same code as reason 1.
        for (int reason : new int[]{0, 1, 2, 3, 4, 5, 9}) {
            pod.handlePodExit(new JSONObject("{\"command\":8,\"data\":{\"reason\":" + reason + "}}"));
        }
        List<String> expected = new ArrayList<>();
        for (Pair<Integer, String> code : Arrays.asList(
                ErrorCode.ERROR_POD_EXIT_CRASH, ErrorCode.ERROR_POD_EXIT_OFFLINE, ErrorCode.ERROR_POD_EXIT_TIMEOUT,
                ErrorCode.ERROR_POD_STOPPED_IDLE, ErrorCode.ERROR_POD_STOPPED_RESET, ErrorCode.ERROR_POD_STOPPED_STOP,
                ErrorCode.ERROR_POD_EXIT_OFFLINE)) {
            // Pair.first and Pair.second are the two arguments onPodExit receives, so this string
            // has the same form as the proxy's record.
            expected.add("onPodExit [" + code.first + ", " + code.second + "]");
        }
        assertEquals(expected, told);
    }

    @Test
    public void podStartErrorsMapByServiceType() {
        String podMissing = "{\"ResponseMetadata\":{\"Error\":{\"CodeN\":11000001,\"Message\":\"no pod\"}}}";
        String tokenInvalid = "{\"ResponseMetadata\":{\"Error\":{\"CodeN\":3530002,\"Message\":\"bad token\"}}}";
        // The constructor argument selects the service type. The same token error maps to
        // ERROR_SERVICE_TOKEN_INVALID for type 1 but falls back to ERROR_GENERAL for type 2.
        ErrorMapper phone = new ErrorMapper(2);
        ErrorMapper game = new ErrorMapper(1);
        assertEquals(ErrorCode.ERROR_START_POD_NOT_EXIST, phone.parseError(podMissing));
        assertEquals(ErrorCode.ERROR_GENERAL, phone.parseError(tokenInvalid));
        assertEquals(ErrorCode.ERROR_SERVICE_TOKEN_INVALID, game.parseError(tokenInvalid));
        // A response whose metadata has no Error object yields null, meaning there is no error.
        assertNull(phone.parseError("{\"ResponseMetadata\":{},\"Result\":{}}"));
    }

    @Test
    public void aPodExitThatEndsThePlayLeavesTheBusWorking() {
        List<String> told = new ArrayList<>();
        PodControl pod = new PodControl();
        IStreamListener listener = (IStreamListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IStreamListener.class}, (proxy, method, args) -> {
                    told.add(method.getName() + " " + Arrays.toString(args));
                    // The host ends the play, which releases the pod control.
                    pod.release();
                    return null;
                });
        pod.init(new PlayerContext(RuntimeEnvironment.getApplication(), null, null,
                new CloudConfig.Builder().streamListener(listener).build(), null, null, null, null));
        // A remote user going offline with reason 0 arrives as one onPodExit call with code 5.
        // Because the listener releases the pod within that call, the list must hold exactly this
        // one entry, with nothing repeated or added afterwards.
        DataBus.getInstance().getEngineListener().onRemoteOffline("pod-user", 0);
        assertEquals(Arrays.asList("onPodExit [5, 退出房间]"), told);
    }
}
