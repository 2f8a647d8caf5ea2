package f3;

/** Stand-in for the ads SDK's paid-event listener (the SDK is not served). */
public interface p_2 {
    /** onPaidEvent */
    void a(h_2 value);
}
