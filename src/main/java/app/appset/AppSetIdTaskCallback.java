package app.appset;

import com.google.android.gms.common.api.Status;

final class AppSetIdTaskCallback extends AppSetIdCallbackBase {
  final c5.k_2 taskSource;

  AppSetIdTaskCallback(AppSetClient client, c5.k_2 taskSource) {
    super();
    this.taskSource = taskSource;
  }

  @Override
  public final void onResult(Status status, a4.f_2 info) {
    // Passes status and the converted info to the task source, or null when no info came back.
    g4.k_2.a(status, info != null ? new a4.c_2(info.n(), info.k()) : null, taskSource);
  }
}
