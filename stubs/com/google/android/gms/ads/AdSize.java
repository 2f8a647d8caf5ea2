package com.google.android.gms.ads;

/** Stand-in for the ads SDK's ad size (the SDK is not served): width and height in dp, -1 for the full width. */
public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    /**
     * Fixed at 50 dp high here; the SDK's height is automatic.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
