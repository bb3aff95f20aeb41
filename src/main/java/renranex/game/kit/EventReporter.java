/*
 * A static front for analytics reporting. Each method first checks that BaseEvent.BASE holds a
 * corp key; if it does not, the method logs an error and returns null or does nothing. sendEvent
 * checks the event name's format, adds the "APP_" prefix and sends an ActionEvent. Failures are
 * logged and never thrown.
 */
package renranex.game.kit;

import renranex.game.lib.core.analytics.BaseEvent;
import renranex.game.lib.core.analytics.event.ActionEvent;
import renranex.game.lib.core.log.Logger;

import org.json.JSONObject;

public class EventReporter {

    public static String getInitId() {
        if (null == BaseEvent.BASE.getCorpKey()) {
            Logger.Error("SendEvent失败，请先调用init!");
            return null;
        }
        return BaseEvent.BASE.getInitId();
    }

    public static String getSessionId() {
        if (null == BaseEvent.BASE.getCorpKey()) {
            Logger.Error("SendEvent失败，请先调用init!");
            return null;
        }
        return BaseEvent.BASE.getSessionId();
    }

    /**
     * 上报事件
     *
     * @param event 事件名称，需由"_"分隔为三段
     */
    public static void sendEvent(String event) {
        sendEvent(event, null);
    }

    public static void sendEvent(String event, JSONObject object) {
        String errorStr = null;
        Logger.Info("Client send event " + event + ", " + object);
        // The name must split on "_" into exactly three parts. "A_B_C" and "A__C" pass. "A_B"
        // fails, and so does "A_B_", because split drops trailing empty parts.
        if (null == event || event.split("_").length != 3) {
            errorStr = "SendEvent失败，event格式错误！";
        } else if (null == BaseEvent.BASE.getCorpKey()) {
            errorStr = "SendEvent失败，请先调用init!";
        } else {
            try {
                ActionEvent action = new ActionEvent();
                // For example, "GAME_LEVEL_END" is sent as "APP_GAME_LEVEL_END".
                action.setEvt("APP_" + event);
                if (null != object) {
                    action.setExt(object);
                }
                action.send();
            } catch (Exception e) {
                // Any exception from building or sending becomes a logged message, so the caller
                // never sees it.
                errorStr = "SendEvent失败，error: " + e.getLocalizedMessage();
            }
        }
        if (null != errorStr) {
            Logger.Error(errorStr);
        }
    }

    /**
     * 设置用户GUID
     *
     * @param guid
     */
    public static void setUserGuid(String guid) {
        // Without a corp key the guid is dropped and only an error is logged.
        if (null == BaseEvent.BASE.getCorpKey()) {
            Logger.Error("SendEvent失败，请先调用init!");
        } else {
            BaseEvent.BASE.setUserGuid(guid);
        }
    }

}
