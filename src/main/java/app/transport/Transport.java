/*
 * Sends Events of one payload type, optionally with a callback that reports the scheduling
 * outcome.
 */
package app.transport;

import com.google.android.datatransport.TransportScheduleCallback;

public interface Transport<T> {
  void sendWithCallback(Event<T> event, TransportScheduleCallback callback);

  void send(Event<T> event);
}
