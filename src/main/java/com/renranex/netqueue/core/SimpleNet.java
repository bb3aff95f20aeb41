/*
 * Builds a RequestQueue over the factory's stack and starts its thread before returning.
 */
package com.renranex.netqueue.core;

import com.renranex.netqueue.httpstacks.HttpStackFactory;

public final class SimpleNet {
    /** A started queue over the platform's HTTP stack. */
    public static RequestQueue newRequestQueue() {
        RequestQueue queue = new RequestQueue(HttpStackFactory.createHttpStack());
        queue.start();
        return queue;
    }
}
