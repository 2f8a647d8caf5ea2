/*
 * Puts the current push token on the system clipboard as plain text under the label fcm_token,
 * going through the app-wide context so no Activity is needed.
 */
package tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.obvivik.newsrucoil.App;

import app.notification.PushNotificationUtils;

/**
 * Run by a long press on the version in the About box: copies the push token to the clipboard.
 */
public class AppInfoAction {
    public static void run() {
        ClipboardManager clipboard = (ClipboardManager) App.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("fcm_token", PushNotificationUtils.getFcmToken()));
    }
}
