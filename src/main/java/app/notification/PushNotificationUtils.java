/*
 * Static helpers for Firebase Cloud Messaging: fetching and caching the device token, subscribing
 * to the app-news topic and posting incoming messages as notifications. The token lives in default
 * SharedPreferences under fcm_token. saveFcmToken writes it both from fetchFcmToken's completion
 * listener and from handleNewToken, and getFcmToken reads it. showNotification builds a
 * high-priority notification on its own channel. When an image URL is given, the notification is
 * posted only after Glide finishes loading: with the picture on success and without it on failure.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;

import com.obvivik.newsrucoil.App;
import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessaging;

import il.co.newsru.classic.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class PushNotificationUtils {


    /**
     * Takes seconds since the epoch modulo Integer.MAX_VALUE, so the int cast cannot overflow; for
     * example, 1,700,000,000,500 ms gives the id 1,700,000,000. Two notifications posted within
     * the same second share an id, and the later one replaces the earlier.
     */
    private static int generateNotificationId() {
        return (int) ((System.currentTimeMillis() / 1000L) % Integer.MAX_VALUE);
    }

    public static void fetchFcmToken() {
        // Runs asynchronously, so getFcmToken sees the new token only after onTokenFetched has
        // saved it.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(PushNotificationUtils::onTokenFetched);
    }

    public static String getFcmToken() {
        // Returns the literal unknown until a token has been stored.
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getString("fcm_token", "unknown");
    }

    private static void onTokenFetched(@NonNull Task<String> task) {
        // On failure nothing is stored, leaving any earlier token in place.
        if (task.isSuccessful()) {
            final String token = task.getResult();
            Log.d("PushNotificationUtils", "FCM, token, getToken: " + token);
            saveFcmToken(token);
        }
        else
            Log.e("PushNotificationUtils", "FCM, token, fetching failed", task.getException());
    }

    private static void onTopicSubscribed(Task<Void> task) {
        Log.d("PushNotificationUtils", "FCM, subscribeToFcmTopic " + "app-news" + ", result: " + task.isSuccessful());
    }

    public static void handleNewToken(String token) {
        saveFcmToken(token);
    }

    public static void saveFcmToken(String token) {
        // apply persists in the background, but later reads in this process see the new value at
        // once.
        PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit().putString("fcm_token", token).apply();
    }

    public static void showNotification(
        Context context, String title, String body, String imageUrl, @NonNull PendingIntent intent
    ) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        final String CHANNEL_ID = "newsru_firebase_channel";
        // Channels exist only from Android O; re-creating a channel with an existing ID does not
        // duplicate it, so this can run for every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "Dailyline Firebase Notifications",
                NotificationManager.IMPORTANCE_HIGH
            );
            notificationManager.createNotificationChannel(channel);
        }

        // PRIORITY_HIGH governs pre-O devices, and the channel's IMPORTANCE_HIGH governs O and
        // later, so both are set.
        final var builder = new NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(ContextCompat.getColor(context, R.color.notification_color))
            .setAutoCancel(true)
            .setContentIntent(intent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        ;

        // Null and empty URLs skip Glide and post immediately.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        Log.e("PushNotificationUtils", "FCM, failed to load notification image from " + imageUrl + "\n" + (exception != null ? exception.getMessage() : ""));
                        // Still show the notification, just without the image
                        notificationManager.notify(generateNotificationId(), builder.build());
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // The bitmap becomes the expanded big-picture view, while the collapsed
                        // view keeps the title and text.
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource));
                        notificationManager.notify(generateNotificationId(), builder.build());
                        return false;
                    }
                })
                .submit();
        } else {
            notificationManager.notify(generateNotificationId(), builder.build());
        }
    }

    public static void subscribeToNewsTopic() {
        // The subscription outcome is only logged; a failure is not retried.
        FirebaseMessaging.getInstance().subscribeToTopic("app-news").addOnCompleteListener(PushNotificationUtils::onTopicSubscribed);
    }
}
