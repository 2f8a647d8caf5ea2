package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the ads SDK's banner view (the SDK is not served; there is no ad network): each load
 * shows a plain placeholder with the word "Ad" in the ad size and reports loaded, then impression.
 */
public class AdView extends FrameLayout {
    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener l) {
        listener = l;
    }

    /**
     * Ignores the request and the ad unit id and calls back at once; the SDK's loadAd throws
     * unless size and unit id are set, and reports asynchronously.
     */
    public void loadAd(AdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.LTGRAY);
        int width = adSize.width < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (adSize.width * density + 0.5f);
        removeAllViews();
        addView(placeholder, new LayoutParams(width, (int) (adSize.height * density + 0.5f), Gravity.CENTER));
        if (listener != null) {
            listener.onAdLoaded();
            listener.onAdImpression();
        }
    }
}
