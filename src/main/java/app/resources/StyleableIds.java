/*
 * Holds constant int arrays and small int flags as static final fields, all assigned once in the
 * static initializer when the class is first used. The arrays are public, so every reader shares
 * the same instances. fragmentContainerAttrs holds two of the three values in fragmentAttrs.
 * gradientItemAttrs starts with the same first value as colorStateItemAttrs.
 */
package app.resources;

public final class StyleableIds {

    public static final int[] colorStateItemAttrs;
    public static final int[] fontFamilyAttrs;
    public static final int[] fontAttrs;
    public static final int[] fragmentAttrs;
    public static final int[] fragmentContainerAttrs;
    public static final int[] gradientAttrs;
    public static final int[] gradientItemAttrs;
    public static final int flagFirst;
    public static final int flagNone;
    public static final int flagOff;
    public static final int flagOn;
    public static final int flagSecond;

    static {
        // flagNone and flagOff are both 0, and flagFirst and flagOn are both 1, so a stored value
        // alone cannot tell the two flag sets apart.
        flagNone = 0;
        flagFirst = 1;
        flagSecond = 2;
        flagOff = 0;
        flagOn = 1;
        colorStateItemAttrs = new int[]{16843173, 16843551, 16844359, 2130968628, 2130968882};
        fontFamilyAttrs = new int[]{2130968841, 2130968842, 2130968843, 2130968844, 2130968845, 2130968846, 2130968847};
        fontAttrs = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968839, 2130968848, 2130968849, 2130968850,
                2130969210};
        fragmentAttrs = new int[]{16842755, 16842960, 16842961};
        fragmentContainerAttrs = new int[]{16842755, 16842961};
        gradientAttrs = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
                16844049, 16844050, 16844051};
        gradientItemAttrs = new int[]{16843173, 16844052};
    }
}
