package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK entry point (not served by the registry). There is no ad
 * network here: initialize remembers the context, mute the volume flag.
 */
public class MobileAds {
    private static Context context;
    private static boolean muted;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Only stored; the SDK mutes the app's ads with it.
     */
    public static void setAppMuted(boolean mute) {
        muted = mute;
    }
}
