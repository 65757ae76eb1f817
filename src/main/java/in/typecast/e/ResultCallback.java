/*
 * Reports success as an int type plus untyped arguments, or failure as an Exception.
 */
package in.typecast.e;

public interface ResultCallback {
    void onResult(int type, Object... args);
    void onError(Exception e);
}
