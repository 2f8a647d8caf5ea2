package n3;

/** Stand-in for the ads SDK's ad click listener interface (the SDK is not served). */
public interface c0_2 {
    /** onAdClicked */
    void b();
}
