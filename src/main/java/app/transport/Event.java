/*
 * Abstract event handed to a Transport: a payload with an optional code, a priority and optional
 * product data. The factory methods build AutoValueEvent instances with no code and no context,
 * differing only in priority and product data.
 */
package app.transport;

import androidx.annotation.Nullable;

import com.google.android.datatransport.EventContext;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.ProductData;

public abstract class Event<T> {
  public static <T> Event<T> ofData(T payload) {
    return new AutoValueEvent<T>(null, payload, Priority.DEFAULT, null, null);
  }

  public static <T> Event<T> ofDataWithProduct(T payload, ProductData productData) {
    return new AutoValueEvent<T>(null, payload, Priority.DEFAULT, productData, null);
  }

  /**
   * Same as ofData but with Priority.HIGHEST instead of DEFAULT.
   */
  public static <T> Event<T> ofUrgent(T payload) {
    return new AutoValueEvent<T>(null, payload, Priority.HIGHEST, null, null);
  }

  public abstract @Nullable Integer code();

  public abstract T payload();

  public abstract Priority priority();

  public abstract @Nullable ProductData productData();

  public abstract @Nullable EventContext eventContext();
}
