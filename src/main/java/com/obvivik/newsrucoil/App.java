/*
 * Holds process-wide state: the application context, a session id made once per process start, a
 * remote stats logger and a Firebase Analytics handle, all set up in onCreate and read by the
 * activities through static members. logFirebaseEvent turns a query-like string into event
 * parameters. loadTextVersion loads a rewritten text-site address into a hidden WebView and
 * remembers it, so each load sends the previous address as its Referer.
 */
package com.obvivik.newsrucoil;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.ads.RemoteLogger;
import base.BaseApplication;
import app.notification.PushNotificationUtils;
import startup.AppInitializer;

public class App extends BaseApplication {
    public static Context appContext;
    private static FirebaseAnalytics analytics;
    public static RemoteLogger statsLogger;
    private static String sessionId;
    /**
     * Address given to the previous loadTextVersion call; it starts empty, so the first load sends
     * an empty Referer.
     */
    public static String lastUrl = "";

    public static Context getAppContext() {
        return appContext;
    }
    public static String getSessionId() {
        return sessionId;
    }
    /**
     * bundleEvents holds key=value pairs joined by '&', so "activity=artlist" becomes parameter
     * activity with value artlist; strings of length 0 or 1 add no parameters. The event is
     * dropped until onCreate has set analytics.
     */
    public static void logFirebaseEvent(String event, String bundleEvents) {
        Bundle bundle = new Bundle();
        if (bundleEvents.length()>1) {
            for (String events : bundleEvents.split("&")) {
                String[] eventData = events.split("=");
                bundle.putString(eventData[0], eventData[1]);
            }
        }
        if (analytics != null) analytics.logEvent(event,bundle);
    }

    /**
     * Adds the zone and daylight offsets to epoch time, giving local wall-clock milliseconds as a
     * decimal string; at UTC+2 without daylight saving, 7200000 is added.
     */
    private String createSessionId() {
        Calendar calendar = Calendar.getInstance();
        int timezoneOffset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return Long.toString(calendar.getTimeInMillis() + timezoneOffset);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(this);
        appContext = getApplicationContext();
        sessionId = createSessionId();
        statsLogger = new RemoteLogger();
        analytics = FirebaseAnalytics.getInstance(this);
        MobileAds.initialize(this);
        MobileAds.setAppMuted(true);
        CookieManager.getInstance().setAcceptCookie(true);
        PushNotificationUtils.fetchFcmToken();
        PushNotificationUtils.subscribeToNewsTopic();
    }

    public static void loadTextVersion(WebView webView,String url) {
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", lastUrl);
        url = url.replaceAll("m.portal","txt.portal").replaceAll("/portal.","/txt.portal.").replaceAll("http:","https:");

        webView.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(false);
        try {
            CookieSyncManager.createInstance(appContext);
            CookieSyncManager.getInstance().startSync();
        } catch (IllegalArgumentException ignored) {}
        webView.loadUrl(url,extraHeaders);
        lastUrl = url;
    }
}
