package com.google.android.gms.internal.ads;

/** Stand-in for the ads SDK's precondition checks (the SDK is not served). */
public final class vv1 {
    /** checkState */
    public static void f(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }
}
