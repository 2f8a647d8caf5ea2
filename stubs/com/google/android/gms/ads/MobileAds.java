package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK entry point (not served by the registry). There is no ad
 * network here: initialize remembers the context, mute the volume flag.
 */
public class MobileAds {
    private static Context context;
    private static boolean muted;

    /** initialize */
    public static void a(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** setAppMuted */
    public static void b(boolean mute) {
        muted = mute;
    }
}
