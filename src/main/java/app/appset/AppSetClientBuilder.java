/*
 * Factory that the Play services Api machinery calls to create the connection client. It takes no
 * options and passes the context, looper, settings and both connection listeners unchanged to a
 * new AppSetServiceImpl, which does the binding.
 */
package app.appset;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Builds the app-set service client for AppSetClient's Api.
 */
final class AppSetClientBuilder extends Api.AbstractClientBuilder<AppSetServiceImpl, Api.ApiOptions.NoOptions> {

  @Override
  public AppSetServiceImpl buildClient(Context context, Looper looper, ClientSettings settings,
      Api.ApiOptions.NoOptions options, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
    return new AppSetServiceImpl(context, looper, settings, callbacks, listener);
  }
}
