/*
 * Loads a full-screen interstitial ad and shows it from onPageCreated when a frequency cap allows.
 * A loading flag keeps only one load in flight per instance. The load callback stores the ad and
 * installs a content callback that starts a new load after the ad is dismissed. The request and
 * the show counters are static, so all instances share the same cap.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAd {
    static AdRequest adRequest;
    boolean loading;
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    static long lastShowTime;
    static long showCount;

    public InterstitialAd(Activity context) {
        // Built once and reused by every instance's loads.
        if(adRequest==null)
            adRequest = new AdRequest.Builder().build();

        loadAd(context);
    }

    void loadAd(Activity context){
        // Skips a new load while one is in flight; both load callbacks clear the flag.
        if(loading) return;
        loading=true;
        com.google.android.gms.ads.interstitial.InterstitialAd.load(context, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("Interstitial", loadAdError.getMessage());
                interstitialAd = null;
                loading=false;
            }

            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd loadedAd) {
                interstitialAd=loadedAd;
                Log.i("Interstitial", "onAdLoaded");
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    private void reloadOnUiThread(Activity context) {
                        context.runOnUiThread(() -> reloadAd(context));
                    }
                    private void reloadAd(Activity context){
                        loadAd(context);
                    }
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        interstitialAd=null;
                        Log.d("TAG", "The ad was dismissed.");
                        // The next load runs on the UI thread, posted through runOnUiThread from a
                        // separate short-lived thread.
                        new Thread(() -> reloadOnUiThread(context)).start();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        interstitialAd=null;
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content was shown.
                        Log.d("TAG", "The ad was shown.");
                    }
                });
                loading=false;
            }
        });
    }
    public void onPageCreated(Activity activity){
        if(interstitialAd==null){
            Log.i("Interstitial","Ad did not load, loading");
            loadAd(activity);
            return;
        }
        showCount++;

        // Shows the ad only on the third or later call that finds a loaded ad, and only when more
        // than 20 seconds have passed since the last show. For example, calls one and two return,
        // call three shows the ad if the time gap allows, and then the count restarts.
        // lastShowTime starts at 0, so the first show is not held back by time.
        if(showCount<=2 || (System.currentTimeMillis()-lastShowTime<=20000)) return;
        showCount=0;
        lastShowTime=System.currentTimeMillis();
        interstitialAd.show(activity);

    }

}
