package com.google.android.gms.ads;

/** Stand-in for the ads SDK's ad request (the SDK is not served): carries the content URL. */
public class AdRequest {
    final String contentUrl;

    AdRequest(Builder builder) {
        contentUrl = builder.contentUrl;
    }

    /** The request builder. */
    public static class Builder {
        String contentUrl;

        /**
         * Any URL is kept here, null included, while the SDK's builder rejects a null or empty
         * one.
         */
        public Builder setContentUrl(String url) {
            contentUrl = url;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
