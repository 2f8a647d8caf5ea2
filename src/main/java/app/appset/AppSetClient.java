/*
 * Google Play services API client that fetches the app set ID over the AppSet.API connection.
 * getAppSetIdInfo first checks the installed Play services version. When the check passes, it
 * queues a TaskApiCall whose AppSetIdRemoteCall runs against the connected AppSetServiceImpl and
 * completes the returned Task. Otherwise it fails the Task at once with an ApiException. The
 * static key, builder and Api object are shared by all instances and bind this client to
 * connections built by AppSetClientBuilder.
 */
package app.appset;

import com.google.android.gms.appset.zze;

import android.content.Context;

import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class AppSetClient extends GoogleApi<Api.ApiOptions.NoOptions> implements AppSetIdClient {

  private final Context context;
  private final GoogleApiAvailabilityLight availability;


  private static final Api.ClientKey<AppSetServiceImpl> CLIENT_KEY = new Api.ClientKey<>();
  private static final Api.AbstractClientBuilder<AppSetServiceImpl, Api.ApiOptions.NoOptions> CLIENT_BUILDER = new AppSetClientBuilder();
  /**
   * CLIENT_KEY and CLIENT_BUILDER are used here, so they must be declared above API, because
   * static initialisers run in textual order.
   */
  private static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppSet.API", CLIENT_BUILDER, CLIENT_KEY);

  AppSetClient(Context context, GoogleApiAvailabilityLight availability) {
    super(context, API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
    this.context = context;
    this.availability = availability;
  }

  @Override
  public final Task<AppSetIdInfo> getAppSetIdInfo() {
    // isGooglePlayServicesAvailable returns 0 (ConnectionResult.SUCCESS) only when the installed
    // Play services meets the version given here.
    if (availability.isGooglePlayServicesAvailable(context, 212800000) == 0) {
      // With auto-resolution off, a missing zze.zza feature fails the task instead of triggering
      // an attempt to resolve it; the raw cast adapts doRead's result to the declared Task type.
      return (Task) doRead(TaskApiCall.builder().setFeatures(zze.zza)
          .run(new AppSetIdRemoteCall(this))
          .setAutoResolveMissingFeatures(false).setMethodKey(27601).build());
    } else {
      // Status 17 is one of the codes AppSetIdProvider treats as a reason to switch to its
      // fallback, so old Play services versions end up there.
      return Tasks.forException(new ApiException(new Status(17)));
    }
  }
}
