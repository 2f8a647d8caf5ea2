/*
 * Feeds hand-built RemoteMessage objects to AppFirebaseMessagingService.onMessageReceived and
 * inspects what the NotificationManager shadow holds afterwards. It checks the channel, the title,
 * the picture and the Intent saved in each notification's contentIntent. A site article link opens
 * FullArticleActivity with the link as an extra, and any other link opens an ACTION_VIEW viewer. A
 * message without a notification part or without a usable link posts nothing. The last test
 * expects the service's token fetch to have logged an error.
 */
package com.obvivik.newsrucoil.push_notifications;

import static com.obvivik.newsrucoil.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.obvivik.newsrucoil.AppTestRunner;
import com.obvivik.newsrucoil.FullArticleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import app.notification.PushNotificationUtils;
import backend.BackendServer;

@RunWith(AppTestRunner.class)
public class AppFirebaseMessagingServiceTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own freshly created service and
     * manager.
     */
    final AppFirebaseMessagingService service = Robolectric.buildService(AppFirebaseMessagingService.class).create().get();
    final NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    static final String ARTICLE = "https://www.news-site.example/israel/20261215/1001.html";

    /** A message as FCM delivers it: a notification part (when title is given) and the data entries. */
    static RemoteMessage message(String title, String image, String... data) {
        Bundle bundle = new Bundle();
        if (title != null) {
            // gcm.n.e set to "1" marks the bundle as carrying a notification part, built from the
            // title and body keys. Without a title the message is data-only.
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", "Текст");
        }
        if (image != null) bundle.putString("gcm.n.image", image);
        // data is taken as key and value pairs, so an odd length would make data[i + 1] throw.
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        return new RemoteMessage(bundle);
    }


    List<Notification> posted() {
        return shadowOf(manager).getAllNotifications();
    }

    Intent tapIntent(Notification n) {
        // The PendingIntent's shadow keeps the Intent it was made from, so the tap target is
        // checked without sending it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void siteArticleLinkOpensFullArticleActivity() {
        service.onMessageReceived(message("Кнессет", null, "link", ARTICLE));
        Notification n = posted().get(0);
        assertEquals("newsru_firebase_channel", n.getChannelId());
        assertEquals("Кнессет", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(FullArticleActivity.class.getName(), tapIntent(n).getComponent().getClassName());
        assertEquals(ARTICLE, tapIntent(n).getStringExtra("link"));

        String next = "https://www.news-site.example/israel/20261215/1002.html";
        service.onMessageReceived(message("Второй", null, "link", next));
        // The second notification is found by its title, not its position, and must keep its own
        // link rather than the first one's.
        Notification second = posted().stream().filter(p -> "Второй".equals(p.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        assertEquals(next, tapIntent(second).getStringExtra("link"));
    }

    @Test
    public void otherLinkOpensViewer() {
        String link = "https://www.news-site.example/info/bigpoll/1.html";
        service.onMessageReceived(message("Опрос", null, "link", link));
        Intent tap = tapIntent(posted().get(0));
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse(link), tap.getData());
    }

    @Test
    public void servedImageIsShownAsBigPictureAndAFailedOneIsLeftOut() throws Exception {
        // The picture is downloaded from BackendServer, so the server must run, and the
        // notification only appears afterwards, hence the wait.
        BackendServer.start();
        service.onMessageReceived(message("Фото", "http://backend.example/images/red.png", "link", ARTICLE));
        waitFor(() -> posted().size() == 1);
        Bitmap picture = posted().get(0).extras.getParcelable(Notification.EXTRA_PICTURE);
        // 160 is the width of the served image, showing that the downloaded bitmap became the big
        // picture.
        assertEquals(160, picture.getWidth());

        // cancelAll empties the list so the next wait counts only the new post. An image that
        // cannot be fetched still posts the notification, just without EXTRA_PICTURE.
        manager.cancelAll();
        service.onMessageReceived(message("Нет фото", "http://backend.example/images/none.png", "link", ARTICLE));
        waitFor(() -> posted().size() == 1);
        assertEquals("Нет фото", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertNull(posted().get(0).extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void dataOnlyOrInvalidLinkPostsNothing() {
        service.onMessageReceived(message(null, null, "link", ARTICLE));
        service.onMessageReceived(message("Без ссылки", null, "other", ARTICLE));
        service.onMessageReceived(message("Пустая", null, "link", ""));
        service.onMessageReceived(message("Не адрес", null, "link", "not a url"));
        // Covers no notification part, no link key, an empty link and a link that is not a URL.
        assertEquals(0, posted().size());
    }

    @Test
    public void startLogsFailedTokenFetchAndNewTokenIsKept() throws Exception {
        // The fetch ends asynchronously, so the test waits for its ERROR entry. Until a token
        // arrives getFcmToken reports "unknown", and onNewToken replaces it.
        waitFor(() -> ShadowLog.getLogsForTag("PushNotificationUtils").stream()
                .anyMatch(l -> l.type == Log.ERROR && l.msg.contains("fetching failed")));
        assertEquals("unknown", PushNotificationUtils.getFcmToken());
        service.onNewToken("token-42");
        assertEquals("token-42", PushNotificationUtils.getFcmToken());
    }
}
