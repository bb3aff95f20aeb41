/*
 * Keeps one pool of reusable objects per class, keyed by canonical class name in a concurrent map,
 * with at most 20 instances per pool. acquire creates the pool for a class on first use. It then
 * takes the most recently released instance, or builds a new one by reflection through the public
 * no-argument constructor. release resets an instance and pushes it onto the front of its pool. A
 * pool exists only after the first acquire for its class, so a release before that does nothing,
 * not even reset.
 */
package com.volcengine.androidcloud.common.model;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectPool {

    public interface Recyclable extends Poolable {
        void reset();
    }

    private static final Map<String, ObjectPool> pools = new ConcurrentHashMap<>();

    private final int maxSize;
    private final LinkedList<Recyclable> pool;

    private ObjectPool(int maxSize) {
        this.maxSize = maxSize;
        pool = new LinkedList<>();
    }

    private ObjectPool() {
        this(20);
    }

    public static <M extends Recyclable> M acquire(Class<M> cls) throws InstantiationException, IllegalAccessException {
        return cls.cast(poolFor(cls).takeOrCreate(cls));
    }

    public static void release(Recyclable recyclable) {
        ObjectPool pool = pools.get(recyclable.getClass().getCanonicalName());
        if (pool != null) {
            pool.store(recyclable);
        }
    }

    private void store(Recyclable recyclable) {
        recyclable.reset();
        synchronized (this) {
            // A full pool drops the instance after it has already been reset.
            if (pool.size() < maxSize) {
                pool.addFirst(recyclable);
            }
        }
    }

    private static ObjectPool poolFor(Class cls) {
        ObjectPool pool = pools.get(cls.getCanonicalName());
        if (pool == null) {
            synchronized (cls) {
                pool = pools.get(cls.getCanonicalName());
                if (pool == null) {
                    pool = new ObjectPool();
                    pools.put(cls.getCanonicalName(), pool);
                }
            }
        }

        return pool;
    }

    private Recyclable takeOrCreate(Class<? extends Recyclable> cls) throws InstantiationException, IllegalAccessException {
        Recyclable result = null;
        synchronized (this) {
            if (pool.size() > 0) {
                result = pool.removeFirst();
            }
        }
        if (result == null) {
            result = cls.newInstance();
        }
        return result;
    }
}
