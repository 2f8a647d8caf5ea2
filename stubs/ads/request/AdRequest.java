/*
 * Keeps each value an ad request is built from in a public final field, set once by the
 * constructor.
 */
package ads.request;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

/** Stand-in for the ads SDK's internal ad request (the SDK is not served): holds what a request is built with. */
public class AdRequest {
    public final Context context;
    public final String contentUrl;
    public final Bundle customTargeting;
    public final Bundle customExtras;
    public final boolean hasUserConsent;
    public final Location location;
    public final int gender;
    public final int age;
    public final String contentString;
    public final String adstratSid;

    public AdRequest(Context context, String contentUrl, Bundle customTargeting, Bundle customExtras,
                     boolean hasUserConsent, Location location, int gender, int age, String contentString,
                     String adstratSid) {
        this.context = context;
        this.contentUrl = contentUrl;
        this.customTargeting = customTargeting;
        this.customExtras = customExtras;
        this.hasUserConsent = hasUserConsent;
        this.location = location;
        this.gender = gender;
        this.age = age;
        this.contentString = contentString;
        this.adstratSid = adstratSid;
    }
}
