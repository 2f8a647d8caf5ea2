/*
 * Extends AdRequest with one extra su value, passing every other request argument unchanged to the
 * AdRequest constructor and keeping su in a final field set once at construction.
 */
package ads.request;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.su;

public class AdRequestWithOptions extends AdRequest {

    /**
     * Stored exactly as passed to the constructor, with no null check.
     */
    private final su options;

    public AdRequestWithOptions(
        Context context, String contentUrl, Bundle customTargeting, Bundle customExtras, boolean hasUserConsent,
        Location location, int gender, int age, @Nullable String contentString, String adstratSid, su options
    ) {
        super(
            context, contentUrl, customTargeting, customExtras, hasUserConsent, location, gender, age,
            contentString, adstratSid
        );

        this.options = options;
    }

}
