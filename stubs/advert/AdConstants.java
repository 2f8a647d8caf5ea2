package advert;

import f3.g_2;

/** Stand-in for the ad configuration of the ads SDK build (not served): the banner sizes the lists use. */
public class AdConstants {
    /** Banner rows in the category list. */
    public static final g_2 CAT_BANNER_ID = g_2.i;
    /** Banner rows in an article list. */
    public static final g_2 ART_BANNER_ID = g_2.i;
    /** The bottom banner of an article list with five articles or fewer. */
    public static final g_2 shortListFormat = g_2.i;
}
