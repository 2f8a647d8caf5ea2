package f3;

/** Stand-in for the ads SDK's ad size (the SDK is not served): width and height in dp, -1 for the full width. */
public class g_2 {
    /** BANNER */
    public static final g_2 i = new g_2(320, 50);
    /** LARGE_BANNER */
    public static final g_2 k = new g_2(320, 100);
    /** MEDIUM_RECTANGLE */
    public static final g_2 n = new g_2(300, 250);
    /** SMART_BANNER */
    public static final g_2 o = new g_2(-1, 50);

    final int width;
    final int height;

    public g_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
