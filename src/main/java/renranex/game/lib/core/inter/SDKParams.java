/*
 * A serializable map of SDK parameters with string keys, plus an optional function name. put and
 * putAll return this so calls can be chained. get returns the default when a key is missing or
 * maps to null.
 */
package renranex.game.lib.core.inter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SDKParams implements Serializable {
    /**
     * Public so the copy constructor, and any caller, can read the map directly.
     */
    public Map<String, Object> mContainer;
    private String mFun;

    public SDKParams() {
        mContainer = new HashMap<>();
        mFun = "";
    }

    public SDKParams(String fun) {
        mContainer = new HashMap<>();
        mFun = fun;
    }

    /**
     * Unlike the other constructors, this one leaves mFun null, so getSdkFunction returns null.
     */
    public SDKParams(String key, Object value) {
        mContainer = new HashMap<>();
        mContainer.put(key, value);
    }

    /**
     * A shallow copy: values are shared with the source and mFun is left null. A null source gives
     * an empty map.
     */
    public SDKParams(SDKParams params) {
        mContainer = new HashMap<>();
        if (params != null && !params.isEmpty()) {
            mContainer.putAll(params.mContainer);
        }
    }

    public String getSdkFunction() {
        return mFun;
    }

    public void setFunction(String fun) {
        mFun = fun;
    }

    public boolean isEmpty() {
        return mContainer.isEmpty();
    }

    public boolean contains(String key) {
        return mContainer.containsKey(key);
    }

    public SDKParams put(String key, Object value) {
        mContainer.put(key, value);
        return this;
    }

    public SDKParams putAll(Map<String, Object> map) {
        mContainer.putAll(map);
        return this;
    }

    public Iterator<Map.Entry<String, Object>> iterator() {
        if (mContainer != null) {
            return mContainer.entrySet().iterator();
        }
        return null;
    }

    public <T> T get(String key, T defaultValue) {
        Object value = mContainer.get(key);
        // The cast is unchecked, so a wrong type fails with ClassCastException at the caller's
        // assignment. For example, reading the string "true" into a boolean with a false default.
        return value != null ? (T) value : defaultValue;
    }

    public static <T> T get(SDKParams params, String key, T defaultValue) {
        return params != null ? params.get(key, defaultValue) : defaultValue;
    }

    @Override
    public String toString() {
        if (mContainer == null) {
            return "";
        }
        return mContainer.toString();
    }

    public void remove(String key) {
        mContainer.remove(key);
    }
}
