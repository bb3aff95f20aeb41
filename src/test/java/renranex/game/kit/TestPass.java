package renranex.game.kit;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import renranex.game.lib.core.inter.BaseDeviceControl;
import renranex.game.lib.core.inter.BaseDeviceManager;
import renranex.game.lib.core.inter.SDKParams;
import renranex.game.lib.core.kp.net.PassDeviceResponseBean;

/** A test pass library for the VOLC back end: its control records what it is asked. */
public class TestPass extends BaseDeviceManager {
    public static Control last;
    public static SDKParams params;

    /** Puts the test pass before any real library of its back end. */
    public static void first() {
        List<BaseDeviceManager> libs = BaseDeviceManager.getContainer();
        libs.stream().filter(TestPass.class::isInstance).findFirst().ifPresent(pass -> {
            libs.remove(pass);
            libs.add(0, pass);
        });
    }

    @Override
    public void init(Application app, SDKParams params, ICallback callback) {
        first();
        TestPass.params = params;
        callback.onCallback(1101, null);
    }

    @Override
    public String sdkType() {
        return "VOLC";
    }

    @Override
    public int sdkFlag() {
        return 8;
    }

    @Override
    public void buildDeviceControl(String gameId, PassDeviceResponseBean.PassData data, ApplyDeviceCallback callback) {
        last = new Control(data);
        callback.onCallback(1201, last, null);
    }

    public static class Control extends BaseDeviceControl {
        public final List<String> calls = new ArrayList<>();
        public final PassDeviceResponseBean.PassData data;
        public PlayStateListener state;
        public PlayDataListener playData;
        public PlayScreenListener screen;

        Control(PassDeviceResponseBean.PassData data) {
            super(null, null, data.deviceid);
            this.data = data;
        }

        @Override
        public void startGame(Activity activity, int opMode) {
            calls.add("start " + opMode);
        }

        @Override
        public void stopGame() {
            calls.add("stop");
        }

        @Override
        public void pauseGame() {
            calls.add("pause");
        }

        @Override
        public void resumeGame() {
            calls.add("resume");
        }

        @Override
        public void switchQuality(String quality) {
            calls.add("quality " + quality);
        }

        @Override
        public void sendPadKey(int keyCode) {
            calls.add("key " + keyCode);
        }

        @Override
        public void setAudioSwitch(boolean on) {
            calls.add("audio " + on);
        }

        @Override
        public void setMediaConfig(SDKParams params) {
            calls.add("media " + params);
        }

        @Override
        public void setPlayStateListener(PlayStateListener listener) {
            state = listener;
        }

        @Override
        public void setPlayDataListener(PlayDataListener listener) {
            playData = listener;
        }

        @Override
        public void setPlayScreenListener(PlayScreenListener listener) {
            screen = listener;
        }

        @Override
        public String getDeviceCode() {
            return data.deviceid;
        }

        @Override
        public PassDeviceResponseBean.PassData getDeviceInfo() {
            return data;
        }
    }
}
