/*
 * Reports banner ad callbacks as analytics events. Impression, load and open each log the same
 * parameter string to the stats logger, log a named event through App, then call the base
 * listener.
 */
package app.ads;

import com.obvivik.newsrucoil.App;

import com.google.android.gms.ads.AdListener;

public class BannerAdListener extends AdListener {
    private BannerAd settings;
    private String banner;

    private String buildEventParams(String eventName) {
        // Builds a query-style string from the event name and the banner's cached width and
        // height, e.g. "type=onAdLoaded&comid=320&detid=50" for a 320 by 50 banner.
        return "type=" + eventName + "&comid=" + this.settings.cachedWidth
                + "&detid=" + this.settings.cachedHeight;
    }

    public BannerAdListener(BannerAd bannerSettings) {
        this.settings = bannerSettings;
    }

    @Override
    public void onAdImpression() {
        String defParams = buildEventParams("onAdImpression");
        App.statsLogger.log("banner_res", defParams);
        App.logFirebaseEvent("banners_impression", "banner=" + this.banner);
        super.onAdImpression();
    }


    @Override
    public void onAdLoaded() {
        String defParams = buildEventParams("onAdLoaded");
        App.statsLogger.log("banner_res", defParams);
        App.logFirebaseEvent("banners_loaded", "banner=" + this.banner);
        super.onAdLoaded();
    }

    @Override
    public void onAdOpened() {
        String defParams = buildEventParams("onAdOpened");
        App.statsLogger.log("banner_res", defParams);
        App.logFirebaseEvent("banners_clicked", "banner=" + this.banner);
        super.onAdOpened();
    }
}
