package n3;

/** Stand-in for the ads SDK's ad value parcel (the SDK is not served): precision, currency, micros. */
public final class AdValueParcel {
    public final int precision;
    public final String currency;
    public final long micros;

    public AdValueParcel(int precision, String currency, long micros) {
        this.precision = precision;
        this.currency = currency;
        this.micros = micros;
    }
}
