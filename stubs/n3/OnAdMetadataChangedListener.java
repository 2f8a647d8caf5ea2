package n3;

/** Stand-in for the ads SDK's ad metadata listener interface (the SDK is not served). */
public interface OnAdMetadataChangedListener {
    void onAdMetadataChanged();
}
