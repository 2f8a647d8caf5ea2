/*
 * Handles Firebase Cloud Messaging callbacks. A message that carries a notification payload and a
 * valid "link" data entry is shown through PushNotificationUtils, with a tap action that opens
 * FullArticleActivity for links isSiteArticleUrl accepts, and an ACTION_VIEW intent for the URL
 * otherwise. Messages failing any check are only logged. New registration tokens are passed to
 * PushNotificationUtils.handleNewToken.
 */
package com.obvivik.newsrucoil.push_notifications;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.URLUtil;

import com.obvivik.newsrucoil.FullArticleActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.notification.PushNotificationUtils;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    private void showNotification(String title, String message, String iconUrl, String link) {
        PendingIntent pendingIntent = isSiteArticleUrl(link) ? createArticleIntent(link) : createViewIntent(link);
        PushNotificationUtils.showNotification(this, title, message, iconUrl, pendingIntent);
    }

    private int getPendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists only from API 23 (M), so older versions get FLAG_ONE_SHOT
            // alone. FLAG_ONE_SHOT lets the PendingIntent be sent only once.
            return PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            return PendingIntent.FLAG_ONE_SHOT;
        }
    }

    // Article links of the site open in the app; everything else opens in an external viewer
    public static boolean isSiteArticleUrl(String url) {
        // This is a plain substring test, so the host text may match anywhere in the string. url
        // must be non-null, which onMessageReceived checks before calling.
        return url.contains("www.news-site.example") && !url.contains("/info/bigpoll/");
    }

    private PendingIntent createArticleIntent(String url) {
        Intent intent = new Intent(this, FullArticleActivity.class);
        // If FullArticleActivity is already in the task, the activities above it are cleared, and
        // the instance receives this link.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("link", url);
        // Intents that differ only in extras share one PendingIntent per request code, so each link
        // gets its own code.
        return PendingIntent.getActivity(this, url.hashCode(), intent, getPendingIntentFlags());
    }

    private PendingIntent createViewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every external link uses request code 0. ACTION_VIEW intents with different data URIs
        // are still treated as different PendingIntents, because Intent comparison includes the
        // data URI.
        return PendingIntent.getActivity(this, 0, intent, getPendingIntentFlags());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d("AppFirebaseMessagingService", "FCM, message received");
        String from = message.getFrom();
        if (from != null && from.startsWith("/topics/")) {
            Log.d("AppFirebaseMessagingService", "FCM, message received from topic: " + from.replace("/topics/", ""));
        }
        String title = null;
        String body = null;
        String iconUrl = null;
        String link = null;
        RemoteMessage.Notification notification = message.getNotification();
        Map<String, String> data = message.getData();
        Log.d("AppFirebaseMessagingService", "FCM, message received, data: " + data + ", notification == null: " + (notification == null));
        // Data-only messages, and notifications without a "link" key, are ignored here.
        if (notification != null && !data.isEmpty() && data.containsKey("link")) {
            title = notification.getTitle();
            body = notification.getBody();
            // getImageUrl() returns a Uri, or null when the notification has no image, so iconUrl
            // stays null in that case.
            iconUrl = notification.getImageUrl() == null ? null : notification.getImageUrl().toString();
            link = data.get("link");
            // The null and empty checks also keep isSiteArticleUrl from being called with null.
            // title and body may still be null when passed on.
            if (link != null && !link.isEmpty() && URLUtil.isValidUrl(link)) {
                showNotification(title, body, iconUrl, link);
            }
        }
    }

    @Override
    public void onNewToken(final String token) {
        super.onNewToken(token);
        Log.d("AppFirebaseMessagingService", "FCM, token, onNewToken");
        PushNotificationUtils.handleNewToken(token);
    }
}
