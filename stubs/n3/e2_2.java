package n3;

/** Stand-in for the ads SDK's paid-event listener base (the SDK is not served). */
public abstract class e2_2 {
    /** onPaidEvent */
    public abstract void E4(u4_2 value);

    /** Whether the listener is missing. */
    public abstract boolean e();
}
