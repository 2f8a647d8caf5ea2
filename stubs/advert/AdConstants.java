package advert;

import com.google.android.gms.ads.AdSize;

/** Stand-in for the ad configuration of the ads SDK build (not served): the banner sizes the lists use. */
public class AdConstants {
    /** Banner rows in the category list. */
    public static final AdSize CAT_BANNER_ID = AdSize.BANNER;
    /** Banner rows in an article list. */
    public static final AdSize ART_BANNER_ID = AdSize.BANNER;
    /** The bottom banner of an article list with five articles or fewer. */
    public static final AdSize shortListFormat = AdSize.BANNER;
}
