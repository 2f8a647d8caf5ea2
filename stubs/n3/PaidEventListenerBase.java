package n3;

/** Stand-in for the ads SDK's paid-event listener base (the SDK is not served). */
public abstract class PaidEventListenerBase {
    public abstract void onPaidEvent(AdValueParcel value);

    public abstract boolean isListenerMissing();
}
