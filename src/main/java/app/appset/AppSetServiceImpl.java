/*
 * Tells the GmsClient base class how to reach the app-set service: the action to start and bind it
 * with, the descriptor its binder must carry, and how to wrap the bound binder.
 */
package app.appset;

import android.content.Context;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * The Play services client of the app-set service; getService() is an AppSetServiceClient over
 * the service's binder.
 */
public final class AppSetServiceImpl extends GmsClient<AppSetServiceClient> {

  AppSetServiceImpl(Context context, Looper looper, ClientSettings settings,
      ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
    super(context, looper, 300, settings, callbacks, listener);
  }

  @Override
  protected AppSetServiceClient createServiceInterface(IBinder binder) {
    // Called by the base class once the service is bound, with that service's binder.
    return new AppSetServiceClient(binder);
  }

  @Override
  protected String getServiceDescriptor() {
    // Must equal the interface token the service checks on each call; the fake service in
    // AppSetIdTest enforces this same string.
    return "com.google.android.gms.appset.internal.IAppSetService";
  }

  @Override
  protected String getStartServiceAction() {
    return "com.google.android.gms.appset.service.START";
  }
}
