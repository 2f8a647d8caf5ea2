package n3;

/** Stand-in for the ads SDK's ad metadata listener interface (the SDK is not served). */
public interface c2_2 {
    /** onAdMetadataChanged */
    void d();
}
