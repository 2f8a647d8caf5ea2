package com.google.android.gms.internal.ads;

/** Stand-in for the ads SDK's request options (the SDK is not served): a request's options, with no members anyone reads. */
public class su {
}
