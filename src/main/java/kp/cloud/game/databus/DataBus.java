/*
 * Keeps one BusLiveData per key in a map filled on first use and hands it out cast to whatever
 * type the caller asks for. BusLiveData moves setValue onto the main thread. It wraps each
 * observeForever observer so the observer skips the value already held when it registers, using a
 * version count raised on every set.
 */
package kp.cloud.game.databus;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * Message bus between the play screen, the download service and the app (keys in DataBusKeys).
 * One LiveData per key whatever the type asked for; a value may be set from any thread and reaches
 * the observers on the main thread; an observer gets only the values set after it registered.
 */
public class DataBus {
    private static final DataBus INSTANCE = new DataBus();
    private final Map<String, BusLiveData<Object>> bus = new HashMap<>();

    public static DataBus get() {
        return INSTANCE;
    }

    /**
     * Synchronized, so two threads asking for a new key get the same instance. The cast is
     * unchecked: one key asked for with two types gives one object, and a value of the wrong type
     * fails only where an observer uses it.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(String key, Class<T> type) {
        BusLiveData<Object> data = bus.get(key);
        if (data == null) {
            data = new BusLiveData<>();
            bus.put(key, data);
        }
        return (MutableLiveData<T>) data;
    }

    public MutableLiveData<Object> with(String key) {
        return with(key, Object.class);
    }

    private static class BusLiveData<T> extends MutableLiveData<T> {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final Map<Observer<? super T>, Observer<T>> wrappers = new HashMap<>();
        private int version;

        @Override
        public void setValue(T value) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Re-posting the whole call keeps the version bump and the value change together
                // on the main thread, where observers are dispatched.
                mainHandler.post(() -> setValue(value));
                return;
            }
            version++;
            super.setValue(value);
        }

        @Override
        public void observeForever(Observer<? super T> observer) {
            if (wrappers.containsKey(observer)) {
                return;
            }
            // The value held at registration is passed over; later ones are delivered.
            final int since = version;
            // LiveData hands a newly added observer the current value at once; version still
            // equals since at that point, so the wrapper drops it. Any later setValue raises
            // version, for example from since 2 to version 3, and the value is passed on.
            Observer<T> wrapper = value -> {
                if (version > since) {
                    observer.onChanged(value);
                }
            };
            wrappers.put(observer, wrapper);
            super.observeForever(wrapper);
        }

        @Override
        public void removeObserver(Observer<? super T> observer) {
            Observer<T> wrapper = wrappers.remove(observer);
            // Falls back to the observer itself, so observers that observeForever did not wrap,
            // such as those added with observe, can still be removed.
            super.removeObserver(wrapper != null ? wrapper : observer);
        }
    }
}
