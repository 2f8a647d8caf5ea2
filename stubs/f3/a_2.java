package f3;

/** Stand-in for the ads SDK's ad error (the SDK is not served): a message. */
public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    /** getMessage */
    public String c() {
        return message;
    }
}
