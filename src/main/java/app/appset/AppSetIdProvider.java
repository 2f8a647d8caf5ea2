/*
 * Fetches the app set ID from Play services first and, for a small set of failure codes, retries
 * through FallbackAppSetIdProvider. Other ApiException codes either become plain Exceptions with
 * readable messages or pass through unchanged. Successes, cancellations and failures that are not
 * ApiExceptions are returned exactly as the primary task produced them.
 */
package app.appset;

import android.content.Context;

import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class AppSetIdProvider implements AppSetIdClient {

  private final AppSetIdClient primary;
  private final AppSetIdClient fallback;

  public AppSetIdProvider(Context context) {
    var gaa = GoogleApiAvailabilityLight.getInstance();
    this.primary = new AppSetClient(context, gaa);
    this.fallback = FallbackAppSetIdProvider.getInstance(context);
  }

  @Override
  public final Task<AppSetIdInfo> getAppSetIdInfo() {
    return primary.getAppSetIdInfo()
        .continueWithTask(task -> {
          // Successful and cancelled tasks skip the status mapping; only real failures are
          // examined.
          if (!task.isSuccessful() && !task.isCanceled()) {
            var exc = task.getException();
            if (exc instanceof ApiException) {
              var status = ((ApiException) exc).getStatusCode();
              return switch (status) {
                // Status 17 includes AppSetClient's own result when its Play services version
                // check fails, so such devices get the fallback's answer instead of an error.
                case 43001, 43002, 43003, 17 -> fallback.getAppSetIdInfo();
                case 43000 -> Tasks.forException(new Exception(
                    "Failed to get app set ID due to an internal error. Please try again later."
                ));
                case 15 -> Tasks.forException(new Exception(
                    "The operation to get app set ID timed out. Please try again later."
                ));
                // Any status not listed keeps the original failed task, including its
                // ApiException.
                default -> task;
              };
            }
          }
          return task;
        });
  }
}
