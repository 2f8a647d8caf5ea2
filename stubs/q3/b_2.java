package q3;

import com.google.android.gms.ads.LoadAdError;

/** Stand-in for the ads SDK's interstitial load callback (the SDK is not served). */
public abstract class b_2 {
    /** onAdFailedToLoad */
    public void a(LoadAdError error) {
    }

    /** onAdLoaded */
    public void b(a_2 ad) {
    }
}
