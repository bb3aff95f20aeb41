/*
 * A process-wide publish/subscribe hub that routes engine events by name to callbacks registered
 * under an owner object. EngineListenerAdapter, obtained through getEngineListener, turns engine
 * callbacks into EngineEvent objects and hands them to dispatch, which looks up the listeners
 * stored for the event's name. Modules get a Subscriber through forOwner, register callbacks, and
 * later remove all of them with unregisterAll. The outer listeners and playerContext, filled by
 * setters, are read directly by the adapter on each callback.
 */
package app.events;

import app.event.EngineEvent;
import app.phoneview.api.PlayerContext;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.coreengine.ICoreEngineListener;
import com.volcengine.cloudphone.apiservice.outinterface.IGamePlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class DataBus {
    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialisation
     * makes that thread-safe.
     */
    private static class SingletonHolder {
        private static final DataBus INSTANCE = new DataBus();
    }
    public interface Callback<T> {
        void handle(T event);
    }
    IStreamListener streamListener;
    IPlayerListener playerListener;
    IGamePlayerListener gamePlayerListener;
    PlayerContext playerContext;
    private final String tag = "dataBus";
    /**
     * Maps an event name to its listener list. Each list is synchronized, and entries from several
     * owners can share one list.
     */
    private final Map<String, List<ListenerEntry<EngineEvent>>> listenersByEvent = new ConcurrentHashMap<>();
    /**
     * Maps an owner to the names it has registered, so unregisterAll knows which lists to scan.
     */
    private final Map<Object, Set<String>> eventNamesByOwner = new ConcurrentHashMap<>();

    private class ListenerEntry<T> {
        private final Callback<T> callback;
        private final Object owner;

        public ListenerEntry(Object owner, Callback<T> callback) {
            this.owner = owner;
            this.callback = callback;
        }

        public void invoke(T event) {
            if (callback != null) {
                callback.handle(event);
            } else {
                AcLog.d(tag, "listener is null");
            }
        }
    }

    public static DataBus getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DataBus() {}

    public ICoreEngineListener getEngineListener() {
        // Returns a new adapter on each call, and every adapter dispatches into this same
        // singleton.
        return new EngineListenerAdapter(this);
    }

    public void setStreamListener(IStreamListener streamListener) {
        this.streamListener = streamListener;
    }

    public void setPlayerListener(IPlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public void setGamePlayerListener(IGamePlayerListener gamePlayerListener) {
        this.gamePlayerListener = gamePlayerListener;
    }

    public void setPlayerContext(PlayerContext playerContext) {
        this.playerContext = playerContext;
    }

    /**
     * Each call makes a new Subscriber, but entries are keyed by owner. Two Subscribers for the
     * same owner therefore remove each other's registrations.
     */
    public Subscriber forOwner(Object owner) {
        return new Subscriber(owner);
    }

    public class Subscriber {
        private final Object owner;

        private Subscriber(Object owner) {
            this.owner = owner;
        }

        /**
         * Register an event type to this owner with a callback.
         */
        public <T extends EngineEvent> void register(String eventName, Callback<T> callback) {
            List<ListenerEntry<EngineEvent>> list;
            // The get-or-create runs under the class lock so that two threads registering the same
            // name at once share one list.
            synchronized (DataBus.class) {
                list = listenersByEvent.get(eventName);
                if (list == null) {
                    list = Collections.synchronizedList(new ArrayList<>());
                    listenersByEvent.put(eventName, list);
                }
            }
            // Registering the same callback twice adds two entries, and both run on dispatch. The
            // entry is stored as an EngineEvent callback, so T must match the event actually
            // dispatched under eventName.
            list.add((ListenerEntry<EngineEvent>) new ListenerEntry<>(owner, callback));

            Set<String> names = eventNamesByOwner.get(owner);
            synchronized (DataBus.class) {
                if (names == null) {
                    names = new CopyOnWriteArraySet<>();
                    eventNamesByOwner.put(owner, names);
                }
            }
            // The set ignores repeated names, so unregisterAll scans each list once per name.
            names.add(eventName);
        }

        /**
         * Unregister all listeners registered by this owner.
         */
        public void unregisterAll() {
            Set<String> eventNames = eventNamesByOwner.get(owner);
            if (eventNames == null) return;

            for (String eventName : eventNames) {
                removeListeners(listenersByEvent.get(eventName), owner);
            }
        }

        private void removeListeners(List<ListenerEntry<EngineEvent>> list, Object owner) {
            synchronized (DataBus.class) {
                if (list == null || owner == null) return;

                for (Iterator<ListenerEntry<EngineEvent>> itr = list.iterator(); itr.hasNext(); ) {
                    ListenerEntry<EngineEvent> callbackInfo = itr.next();
                    // Owners are matched with ==, not equals.
                    if (callbackInfo.owner == owner) {
                        itr.remove();
                    }
                }
            }
        }
    }

    /**
     * Clear all listeners from all owners.
     */
    public void clearAll() {
        AcLog.d("dataBus", "clear all");
        // Subscribers still work after this. A later unregisterAll simply finds no names.
        listenersByEvent.clear();
        eventNamesByOwner.clear();
    }

    /**
     * Handlers run on the caller's thread. An event whose name has no listeners is only logged.
     * A copy is iterated, so a handler may unregister; one unregistered before its turn is skipped.
     */
    void dispatch(EngineEvent engineEvent) {
        AcLog.d("dataBus", engineEvent.toString());
        List<ListenerEntry<EngineEvent>> list = listenersByEvent.get(engineEvent.name);
        if (list == null) {
            return;
        }
        // contains relies on ListenerEntry's default identity equality, so two entries with the
        // same owner and callback are still told apart.
        for (ListenerEntry<EngineEvent> entry : new ArrayList<>(list)) {
            if (list.contains(entry)) {
                entry.invoke(engineEvent);
            }
        }
    }

}
