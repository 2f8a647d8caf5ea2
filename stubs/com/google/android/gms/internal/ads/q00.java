package com.google.android.gms.internal.ads;

/** Stand-in for the ads SDK's adapter initialization callback interface (the SDK is not served). */
public interface q00 {
    void t(String value);
}
