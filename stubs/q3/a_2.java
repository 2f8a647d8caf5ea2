package q3;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Stand-in for the ads SDK's interstitial ad (the SDK is not served; there is no ad network): a
 * load always succeeds, and showing reports shown, then dismissed.
 */
public class a_2 {
    private FullScreenContentCallback callback;

    /** load */
    public static void b(Context context, String adUnitId, AdRequest request, b_2 loadCallback) {
        loadCallback.b(new a_2());
    }

    /** setFullScreenContentCallback */
    public void c(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** show */
    public void e(Activity activity) {
        if (callback == null) return;
        callback.onAdShowedFullScreenContent();
        callback.onAdDismissedFullScreenContent();
    }
}
