/*
 * Converts one value into another; TransportFactory uses it to serialize payloads into bytes.
 */
package app.transport;

public interface Transformer<T, U> {
  U apply(T object);
}
