/*
 * Turns the service's callback into a Task outcome: onResult completes the stored
 * TaskCompletionSource with an AppSetIdInfo or with an ApiException, depending on the status.
 */
package app.appset;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

final class AppSetIdTaskCallback extends AppSetIdCallbackBase {
  final TaskCompletionSource taskSource;

  AppSetIdTaskCallback(AppSetClient client, TaskCompletionSource taskSource) {
    this.taskSource = taskSource;
  }

  @Override
  public final void onResult(Status status, com.google.android.gms.appset.zzc info) {
    // A null zzc yields a null result instead of a NullPointerException; zzc's zzb goes first into
    // the AppSetIdInfo constructor and zza second.
    TaskUtil.setResultOrApiException(status, info != null ? new AppSetIdInfo(info.zzb(), info.zza()) : null, taskSource);
  }
}
