package n3;

/** Stand-in for the ads SDK's ad value parcel (the SDK is not served): precision, currency, micros. */
public final class u4_2 {
    public final int n;
    public final String o;
    public final long p;

    public u4_2(int precision, String currency, long micros) {
        n = precision;
        o = currency;
        p = micros;
    }
}
