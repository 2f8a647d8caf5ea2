package n3;

/** Stand-in for the ads SDK's ad click listener interface (the SDK is not served). */
public interface AdClickListener {
    void onAdClicked();
}
