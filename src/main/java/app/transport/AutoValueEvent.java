/*
 * Immutable value implementation of Event holding a code, a payload, a priority and product data.
 * The constructor requires payload and priority. The event context argument is not kept, and
 * eventContext() returns null. equals accepts any Event and compares these four accessors, and
 * hashCode mixes the same four fields.
 */
package app.transport;

import androidx.annotation.Nullable;

import com.google.android.datatransport.EventContext;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.ProductData;

final class AutoValueEvent<T> extends Event<T> {

  private final Integer eventCode;
  private final T payload;
  private final Priority priority;
  private final ProductData productData;

  AutoValueEvent(
      @Nullable Integer eventCode,
      T payload,
      Priority priority,
      @Nullable ProductData productData,
      @Nullable EventContext eventContext) {
    this.eventCode = eventCode;
    // Rejecting a null payload or priority here lets equals and hashCode call them without null
    // checks.
    if (payload == null) {
      throw new NullPointerException("Null payload");
    }
    this.payload = payload;
    if (priority == null) {
      throw new NullPointerException("Null priority");
    }
    this.priority = priority;
    this.productData = productData;
  }

  @Override
  @Nullable
  public Integer code() {
    return eventCode;
  }

  @Override
  @Nullable
  public EventContext eventContext() {
    return null;
  }

  @Override
  public T payload() {
    return payload;
  }

  @Override
  public Priority priority() {
    return priority;
  }

  @Override
  @Nullable
  public ProductData productData() {
    return productData;
  }

  @Override
  public String toString() {
    // The string ends with eventContext=null, matching what eventContext() returns.
    return "Event{"
        + "code=" + eventCode + ", "
        + "payload=" + payload + ", "
        + "priority=" + priority + ", "
        + "productData=" + productData + ", "
        + "eventContext=" + null
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Event) {
      Event<?> that = (Event<?>) o;
      // Code and product data may be null, so they are compared null-safely; payload and priority
      // are compared directly.
      if (((this.eventCode == null) ? (that.code() == null) : this.eventCode.equals(that.code()))
           && (this.payload.equals(that.payload()))
           && (this.priority.equals(that.priority()))
           && ((this.productData == null) ? (that.productData() == null) : this.productData.equals(that.productData()))) {
        that.eventContext();
        return true;
      }
      return false;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and XOR-ing its hash, with null counting
    // as 0 to match equals, so equal events hash equally; with a null code, h$ is 1000003 after
    // the second step.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (eventCode == null) ? 0 : eventCode.hashCode();
    h$ *= 1000003;
    h$ ^= payload.hashCode();
    h$ *= 1000003;
    h$ ^= priority.hashCode();
    h$ *= 1000003;
    h$ ^= (productData == null) ? 0 : productData.hashCode();
    h$ *= 1000003;
    // eventContext is always null
    h$ ^= 0;
    return h$;
  }

}
