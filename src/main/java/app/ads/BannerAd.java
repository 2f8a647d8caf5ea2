/*
 * Builds one or more banner AdViews inside a LinearLayout and starts loading each one. The
 * constructor reads a per-screen setting string from default shared preferences, keyed by the
 * calling context's class name, to choose the ad unit and size. Without that setting it falls back
 * to the given or default unit and size. On small or landscape screens a stored size is replaced
 * by BANNER. Each view gets a BannerAdListener tied to this instance before loadAdRequest sends
 * its request.
 */
package app.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import com.obvivik.newsrucoil.App;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/** Shows banner ads */
public class BannerAd{
    String adUnitId;
    String adSize;
    String cachedWidth="0";
    String cachedHeight="0";
    long lastLoadTime;

    public BannerAd(Context context, View root, String contentUrl, WindowManager windowmanager){
        this(context,root,contentUrl,windowmanager,null,null,1);
    }
    public BannerAd(Context context, View root, String contentUrl, AdSize adSize, String adUnitId) {
        this(context,root,contentUrl,null,adSize,adUnitId,1);
    }

    public BannerAd(Context context, View root, String contentUrl, WindowManager windowManager, AdSize adSize, String adUnitId, int repeat) {
        // A child view tagged "ad" means banners were already added to this root, so nothing is
        // added again.
        if (root.findViewWithTag("ad")!=null) return;

        //Load ad setting from the preference
        boolean fallbackToNormalAd=false;
        boolean smallScreen=false;
        String key=context.getClass().getSimpleName();

        String settings="";
        try{
            settings=PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getString(key,"");
        }catch(Exception e){}
        if(settings.length()==0){
            this.adUnitId=(adUnitId!=null)?adUnitId:"YOUR_BANNER_AD_UNIT_ID";
            this.adSize="LARGE_BANNER";
            fallbackToNormalAd=true;
        }else{
            // The stored format is unit:size:width:height separated by colons, read as indexes 0
            // to 3.
            String[] data=settings.split(":");
            this.adUnitId=data[0];
            this.adSize=data[1];
            this.cachedWidth=data[2];
            this.cachedHeight=data[3];
        }

        //If on a small screen use the smallest ad size
        if(windowManager!=null){
            DisplayMetrics displayMetrics=new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth=displayMetrics.widthPixels;
            int screenHeight=displayMetrics.heightPixels;
            // Portrait heights of 800 pixels or less, and any landscape display, count as small.
            if(screenHeight<=800 || screenHeight<screenWidth){
                smallScreen=true;
            }
        }

        final AdSize[] size=new AdSize[]{(adSize==null)?AdSize.LARGE_BANNER:adSize};
        // Only a medium rectangle counts as large, which lays repeated ads side by side instead of
        // stacking them.
        boolean large=size[0].equals(AdSize.MEDIUM_RECTANGLE);
        final int[] repeatCount={repeat};
        // The post-decrement runs the body exactly repeat times; a repeat of 0 or less adds no
        // ads.
        while(repeatCount[0]-->0){
            AdView adView = new AdView(context);
            adView.setTag("ad");
            String adID;

            // Fallback ignores the small-screen flag and uses the passed size, or LARGE_BANNER
            // when none was passed.
            if(fallbackToNormalAd){
                adView.setAdSize(size[0]);
                adID=(adUnitId!=null)?adUnitId:"YOUR_BANNER_AD_UNIT_ID";
            } else {
                //On small or landscape screens use the BANNER size
                if(smallScreen) this.adSize="BANNER";

                //Set the stored ad size and reserve its height
                final float scale = context.getResources().getDisplayMetrics().density;
                switch (this.adSize) {
                    case "LARGE_BANNER":
                        adView.setAdSize(AdSize.LARGE_BANNER);
                        // Reserves the ad's height by converting dp to pixels with rounding: 100
                        // dp at density 2.75 gives 275.5, which the cast turns into 275.
                        adView.setMinimumHeight((int) (100 * scale + 0.5f));
                        break;
                    case "BANNER":
                    // Any unknown stored size string lands here and is shown as BANNER.
                    default:
                        adView.setAdSize(AdSize.BANNER);
                        adView.setMinimumHeight((int) (50 * scale + 0.5f));
                        break;
                    case "SMART_BANNER":
                        adView.setAdSize(AdSize.SMART_BANNER);
                        break;
                }
                adID=this.adUnitId;
            }

            adView.setAdUnitId(adID);
            LinearLayout linearLayout = (LinearLayout) root;
            // After the decrement the counter is above zero only while more ads follow; with
            // repeat 2 the first pass sees 1 and sets the layout, and the last pass sees 0 and
            // leaves it unchanged.
            if(repeatCount[0]>0){
                linearLayout.setGravity(large?Gravity.CENTER_HORIZONTAL:Gravity.CENTER_VERTICAL);
                linearLayout.setOrientation(large?LinearLayout.HORIZONTAL:LinearLayout.VERTICAL);
            }
            linearLayout.addView(adView);
            adView.setAdListener(new BannerAdListener(this));
            loadAdRequest(contentUrl,adView);
        }
    }
    public void loadAdRequest(String contentUrl,AdView adView){
        long currentTime=System.currentTimeMillis();
        AdRequest.Builder builder = new AdRequest.Builder();
        if(contentUrl!=null && !contentUrl.isEmpty()){
            if(contentUrl.startsWith("//")) contentUrl="https:"+contentUrl;
            builder.setContentUrl(contentUrl);
        }
        AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);
        // Records the time the request was issued, not the time the ad finished loading.
        lastLoadTime=currentTime;
    }


}
