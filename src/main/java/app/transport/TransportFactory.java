/*
 * Creates a Transport for a key and payload type, given the encoding and a Transformer that turns
 * payloads into bytes.
 */
package app.transport;

import com.google.android.datatransport.Encoding;

public interface TransportFactory {
  <T> Transport<T> getTransport(
      String key, Class<T> payloadType, Encoding payloadEncoding, Transformer<T, byte[]> payloadTransformer);
}
