package f3;

/** Stand-in for the ads SDK's ad value (the SDK is not served): what a paid event earned. */
public class h_2 {
    public final int precision;
    public final String currency;
    public final long micros;

    private h_2(int precision, String currency, long micros) {
        this.precision = precision;
        this.currency = currency;
        this.micros = micros;
    }

    public static h_2 a(int precision, String currency, long micros) {
        return new h_2(precision, currency, micros);
    }
}
