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

import c5.j_2;

import com.obvivik.newsrucoil.App;
import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessaging;

import il.co.newsru.classic.R;

import l2.f_2;

import m2.d_2;

import u1.a_2;

import w1.q_2;

public class PushNotificationUtils {


    /**
     * Whole seconds since the epoch, kept within int range. Two notifications posted in the same
     * second get the same id, so the later one replaces the earlier one (5_500 ms gives id 5).
     */
    private static int generateNotificationId() {
        return (int) ((System.currentTimeMillis() / 1000L) % Integer.MAX_VALUE);
    }

    public static void fetchFcmToken() {
        FirebaseMessaging.o().r().b(PushNotificationUtils::onTokenFetched);
    }

    /**
     * Returns "unknown" until a token has been saved.
     */
    public static String getFcmToken() {
        return PreferenceManager.b(App.getAppContext()).getString("fcm_token", "unknown");
    }

    /**
     * On failure nothing is written, so any previously saved token stays in place.
     */
    private static void onTokenFetched(@NonNull j_2<String> task) {
        if (task.o()) {
            final String token = task.k();
            Log.d("PushNotificationUtils", "FCM, token, getToken: " + token);
            saveFcmToken(token);
        }
        else
            Log.e("PushNotificationUtils", "FCM, token, fetching failed", task.j());
    }

    private static void onTopicSubscribed(j_2<Void> task) {
        Log.d("PushNotificationUtils", "FCM, subscribeToFcmTopic " + "app-news" + ", result: " + task.o());
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    public static void saveFcmToken(String token) {
        PreferenceManager.b(App.getAppContext()).edit().putString("fcm_token", token).apply();
    }

    public static void showNotification(
        Context context, String title, String body, String imageUrl, @NonNull PendingIntent intent
    ) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.c(context);

        final String CHANNEL_ID = "newsru_firebase_channel";
        // Notification channels exist only from Android O. Older versions use the priority set on
        // the builder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "Dailyline Firebase Notifications",
                NotificationManager.IMPORTANCE_HIGH
            );
            notificationManager.b(channel);
        }

        // Both branches below post this same builder. The image branch posts it from the load
        // callbacks rather than here.
        final var builder = new NotificationCompat.Builder(context, CHANNEL_ID)
            .k(title)
            .j(body)
            .u(R.drawable.ic_notification)
            .h(ContextCompat.c(context, R.color.notification_color))
            .f(true)
            .i(intent)
            .s(NotificationCompat.PRIORITY_HIGH)
        ;

        // A null or empty URL skips the image load, and the text-only notification is posted
        // immediately.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Glide.t(context)
                .l()
                .p0(imageUrl)
                .n0(new f_2<Bitmap>() {
                    @Override
                    public boolean a(q_2 exception, Object model, d_2<Bitmap> target, boolean isFirstResource) {
                        Log.e("PushNotificationUtils", "FCM, failed to load notification image from " + imageUrl + "\n" + (exception != null ? exception.getMessage() : ""));
                        // Still show the notification, just without the image
                        notificationManager.e(generateNotificationId(), builder.b());
                        return false;
                    }

                    @Override
                    public boolean b(Bitmap resource, Object model, d_2<Bitmap> target, a_2 dataSource, boolean isFirstResource) {
                        // The bitmap must be attached before build(), so the expanded notification
                        // shows it.
                        builder.w(new NotificationCompat.BigPictureStyle().i(resource));
                        notificationManager.e(generateNotificationId(), builder.b());
                        return false;
                    }
                });
        } else {
            notificationManager.e(generateNotificationId(), builder.b());
        }
    }

    /**
     * Uses the same topic name that onTopicSubscribed logs.
     */
    public static void subscribeToNewsTopic() {
        FirebaseMessaging.o().M("app-news").b(PushNotificationUtils::onTopicSubscribed);
    }
}
