package com.google.android.gms.ads;

/** Stand-in for the ads SDK's banner ad listener (the SDK is not served). */
public abstract class AdListener {
    /**
     * The SDK's AdListener also has onAdClicked, onAdClosed and onAdFailedToLoad, which this stub
     * lacks.
     */
    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
