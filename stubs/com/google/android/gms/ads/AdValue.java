package com.google.android.gms.ads;

/** Stand-in for the ads SDK's ad value (the SDK is not served): what a paid event earned. */
public class AdValue {
    /**
     * Public fields here; the SDK's AdValue is read through getters such as getValueMicros.
     */
    public final int precision;
    public final String currency;
    public final long micros;

    private AdValue(int precision, String currency, long micros) {
        this.precision = precision;
        this.currency = currency;
        this.micros = micros;
    }

    public static AdValue create(int precision, String currency, long micros) {
        return new AdValue(precision, currency, micros);
    }
}
