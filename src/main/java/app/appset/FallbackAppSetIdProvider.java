/*
 * Supplies an app-set ID without Play services by keeping one UUID in a private preferences file
 * and answering with an already finished task. getInstance builds one shared instance on the
 * application context, and both methods are synchronized, so two first calls cannot create two
 * different IDs.
 */
package app.appset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * The app-set client that answers when Play services cannot: a random ID this app creates once and
 * keeps in its preferences, with app scope.
 */
public final class FallbackAppSetIdProvider implements AppSetIdClient {

  private static FallbackAppSetIdProvider instance;

  private final SharedPreferences preferences;

  private FallbackAppSetIdProvider(Context context) {
    this.preferences = context.getSharedPreferences("app_set_id", Context.MODE_PRIVATE);
  }

  /**
   * The application context is kept, not the caller's, so a short-lived Activity is not held by
   * the static instance.
   */
  public static synchronized FallbackAppSetIdProvider getInstance(Context context) {
    if (instance == null) {
      instance = new FallbackAppSetIdProvider(context.getApplicationContext());
    }
    return instance;
  }

  @Override
  public final synchronized Task<AppSetIdInfo> getAppSetIdInfo() {
    String id = preferences.getString("id", null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      // apply() writes to disk later, but the value is in the in-memory preferences at once, so
      // the next call in this process already sees it.
      preferences.edit().putString("id", id).apply();
    }
    return Tasks.forResult(new AppSetIdInfo(id, AppSetIdInfo.SCOPE_APP));
  }
}
