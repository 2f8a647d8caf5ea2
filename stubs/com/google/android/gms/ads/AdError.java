package com.google.android.gms.ads;

/** Stand-in for the ads SDK's ad error (the SDK is not served): a message. */
public class AdError {
    /**
     * Only a message here; the SDK's AdError also carries a code and a domain.
     */
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
