/*
 * Starts Firebase at most once per process: init may be called again and again, since
 * initializeApp runs only while no FirebaseApp exists yet.
 */
package startup;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public class AppInitializer {
    /**
     * Sets up the default FirebaseApp from the google_app_id, google_api_key, gcm_defaultSenderId
     * and project_id resources, before FirebaseAnalytics and FirebaseMessaging ask for it.
     */
    public static void init(Context context) {
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context);
    }
}
