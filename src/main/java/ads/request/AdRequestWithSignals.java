/*
 * Extends AdRequest with one extra AdSize, passing every other request argument unchanged to the
 * AdRequest constructor and keeping the AdSize in a final field set once at construction.
 */
package ads.request;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;

public class AdRequestWithSignals extends AdRequest {

    private final AdSize extraSignals;

    /**
     * Unlike AdRequestWithOptions, the extra value sits before adstratSid in the parameter list,
     * so call sites cannot simply be swapped between the two classes.
     */
    public AdRequestWithSignals(
        Context context, String contentUrl, Bundle customTargeting, Bundle customExtras, boolean hasUserConsent,
        Location location, int gender, int age, @Nullable String contentString, AdSize extraSignals,
        String adstratSid
    ) {
        super(
            context, contentUrl, customTargeting, customExtras, hasUserConsent, location, gender, age,
            contentString, adstratSid
        );

        this.extraSignals = extraSignals;
    }

}
