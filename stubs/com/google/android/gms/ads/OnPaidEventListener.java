package com.google.android.gms.ads;

/** Stand-in for the ads SDK's paid-event listener (the SDK is not served). */
public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
