/*
 * Declares no methods, so implementing it adds no obligations.
 */
package in.typecast.e;

public interface EmptyCallback {
}
