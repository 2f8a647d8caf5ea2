package app.transport;

public interface Transport<T> {
  /**
   * Reports the outcome to the callback; send() gives no outcome.
   */
  void sendWithCallback(Event<T> event, TransportCallback callback);

  void send(Event<T> event);
}
