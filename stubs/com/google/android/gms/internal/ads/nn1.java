package com.google.android.gms.internal.ads;

/** Stand-in for the ads SDK's unhandled audio format exception (the SDK is not served). */
public class nn1 extends Exception {
    public nn1(String message, mm1 format) {
        super(message + " " + format.sampleRate + "/" + format.channelCount + "/" + format.encoding);
    }
}
