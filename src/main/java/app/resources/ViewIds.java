/*
 * Holds three fixed int resource ids in static final fields, set once when the class initializes.
 */
package app.resources;

public final class ViewIds {

    public static final int primaryResId;
    public static final int secondaryResId;
    public static final int tertiaryResId;

    static {
        primaryResId = 0x7f0a00ca;
        secondaryResId = 0x7f0a0152;
        tertiaryResId = 0x7f0a019c;
    }
}
