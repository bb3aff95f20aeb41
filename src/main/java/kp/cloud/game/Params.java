/*
 * Wraps a HashMap from string keys to values of any type as a serializable parameter bag. Put and
 * putAll return the same instance so calls can be chained, and get falls back to a default.
 */
package kp.cloud.game;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Params implements Serializable {

    public Map<String, Object> mContainer;

    public Params() {
        mContainer = new HashMap<>();
    }

    public Params(String key, Object value) {
        mContainer = new HashMap<>();
        mContainer.put(key, value);
    }

    /**
     * Copies entries into a new map, so later puts on either bag leave the other unchanged, though
     * the values themselves are shared. A null or empty source gives an empty bag.
     */
    public Params(Params originParams) {
        mContainer = new HashMap<>();

        if (null == originParams || originParams.isEmpty()) {
            return;
        }
        mContainer.putAll(originParams.mContainer);
    }

    public boolean isEmpty() {
        return mContainer.isEmpty();
    }

    public boolean contains(String key) {
        return mContainer.containsKey(key);
    }

    public Params put(String key, Object value) {
        mContainer.put(key, value);
        return this;
    }

    public Params putAll(Map<String, Object> map) {
        mContainer.putAll(map);
        return this;
    }

    public Iterator<Map.Entry<String, Object>> iterator() {
        return null != mContainer ? mContainer.entrySet().iterator() : null;
    }

    /**
     * The cast is unchecked, so a value of another type only fails where the caller uses it as T.
     * An absent key and a key stored with null both yield defaultValue.
     */
    public <T> T get(String key, T defaultValue) {
        Object value =  mContainer.get(key);
        return null != value ? (T) value : defaultValue;
    }

    public static <T> T get(Params params, String key, T defaultValue) {
        return null != params ? params.get(key, defaultValue) : defaultValue;
    }

    @Override
    public String toString() {
        return mContainer.toString();
    }

    public void remove(String key) {
        mContainer.remove(key);
    }

}
