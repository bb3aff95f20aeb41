/*
 * A single dispatcher thread takes requests from a blocking FIFO, runs each through the HttpStack
 * and delivers the result. Listeners therefore run on that thread, and a slow one holds up the
 * rest. start and stop are synchronized and can be repeated.
 */
package com.renranex.netqueue.core;

import com.renranex.netqueue.base.Request;
import com.renranex.netqueue.httpstacks.HttpStack;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Requests run one after another, in the order added, on the queue's own thread, which also delivers
 * each response.
 */
public class RequestQueue {
    /**
     * The queue outlives stop, so requests added while stopped wait for the next start.
     */
    private final BlockingQueue<Request<?>> mRequests = new LinkedBlockingQueue<>();
    private final HttpStack mHttpStack;
    private Thread mDispatcher;

    public RequestQueue(HttpStack httpStack) {
        mHttpStack = httpStack;
    }

    public synchronized void start() {
        // A second start does nothing while a thread is running.
        if (mDispatcher == null) {
            mDispatcher = new Thread(this::dispatch, "netqueue");
            mDispatcher.setDaemon(true);
            mDispatcher.start();
        }
    }

    public synchronized void stop() {
        if (mDispatcher != null) {
            mDispatcher.interrupt();
            // Cleared, so a later start creates a new thread.
            mDispatcher = null;
        }
    }

    public void addRequest(Request<?> request) {
        mRequests.add(request);
    }

    private void dispatch() {
        // After stop, the loop ends at this check or in take, which throws InterruptedException; a
        // request already in flight still finishes and is delivered.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Request<?> request = mRequests.take();
                request.deliverResponse(mHttpStack.performRequest(request));
            } catch (InterruptedException e) {
                return;
            } catch (Throwable t) {
                // Any other failure of one request is printed, and the loop goes on to the next.
                t.printStackTrace();
            }
        }
    }
}
