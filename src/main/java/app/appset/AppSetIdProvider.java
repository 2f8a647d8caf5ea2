package app.appset;

import android.content.Context;

public final class AppSetIdProvider implements a4.b_2 {

  private final a4.b_2 primary;
  private final a4.b_2 fallback;

  public AppSetIdProvider(Context context) {
    var gaa = e4.f_2.f();
    this.primary = new AppSetClient(context, gaa);
    this.fallback = FallbackAppSetIdProvider.getInstance(context);
  }

  @Override
  public final c5.j_2<a4.c_2> a() {
    // Successful and cancelled results, and failures that carry no status, pass through unchanged.
    return primary.a()
        .h(task -> {
          if (!task.o() && !task.m()) {
            var exc = task.j();
            if (exc instanceof f4.b_2) {
              var status = ((f4.b_2) exc).b();
              return switch (status) {
                // These statuses retry with the fallback provider, including status 17 when the
                // service is too old.
                case 43001, 43002, 43003, 17 -> fallback.a();
                // Replaced by a plain Exception, so callers no longer see the status code.
                case 43000 -> c5.m_2.d(new Exception(
                    "Failed to get app set ID due to an internal error. Please try again later."
                ));
                case 15 -> c5.m_2.d(new Exception(
                    "The operation to get app set ID timed out. Please try again later."
                ));
                // Any other status keeps the original failed task.
                default -> task;
              };
            }
          }
          return task;
        });
  }
}
