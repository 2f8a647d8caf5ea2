package f3;

/** Stand-in for the ads SDK's ad request (the SDK is not served): carries the content URL. */
public class f_2 {
    final String contentUrl;

    f_2(a_2 builder) {
        contentUrl = builder.contentUrl;
    }

    /** The request builder. */
    public static class a_2 {
        String contentUrl;

        /** setContentUrl */
        public a_2 d(String url) {
            contentUrl = url;
            return this;
        }

        /** build */
        public f_2 c() {
            return new f_2(this);
        }
    }
}
