/*
 * Remote step the task API runs once the service connection is up. It asks the bound app set
 * service for the ID and hands the caller's TaskCompletionSource to an AppSetIdTaskCallback, which
 * completes it.
 */
package app.appset;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class AppSetIdRemoteCall implements RemoteCall {

  public final AppSetClient client;

  public AppSetIdRemoteCall(AppSetClient client) {
    this.client = client;
  }

  /**
   * The framework supplies the connected AppSetServiceImpl as first and the TaskCompletionSource
   * as second; any other types would fail the casts.
   */
  @Override
  public final void accept(Object first, Object second) throws android.os.RemoteException {
    ((AppSetServiceImpl) first).getService()
        .fetchAppSetId(
            new com.google.android.gms.appset.zza(null, null),
            new AppSetIdTaskCallback(client, (TaskCompletionSource) second)
        );
  }
}
