package com.google.android.gms.ads;

/** Stand-in for the ads SDK's load error (the SDK is not served): an ad error raised by a load. */
public class LoadAdError extends AdError {
    /**
     * Message only; the SDK's LoadAdError also takes a code, a domain and response info.
     */
    public LoadAdError(String message) {
        super(message);
    }
}
