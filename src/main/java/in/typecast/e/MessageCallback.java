/*
 * Callback with variadic untyped arguments whose meaning sender and receiver must share.
 */
package in.typecast.e;

public interface MessageCallback {
    void onMessage(Object... args);
}
