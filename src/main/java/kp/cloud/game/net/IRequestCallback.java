/*
 * Receives a request task's outcome on the main thread: the parsed result with code 0, or null
 * with the server's code, or -1 when no readable answer arrived or parsing failed.
 */
package kp.cloud.game.net;

/**
 * Answer of a request task, on the main thread: the result, or null with the error code.
 */
public interface IRequestCallback<T> {
    void onResult(T result, int code);
}
