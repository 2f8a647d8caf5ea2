package app.appset;

import a4.h_2;

import android.content.Context;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;

public final class AppSetClient extends f4.e_2<f4.a_2.d_2.c_2> implements a4.b_2 {

  private final Context context;
  private final e4.f_2 availability;


  private static final f4.a_2.g_2<AppSetServiceImpl> CLIENT_KEY = new f4.a_2.g_2<>();
  private static final f4.a_2.a_3<AppSetServiceImpl, f4.a_2.d_2.c_2> CLIENT_BUILDER = new AppSetClientBuilder();
  private static final f4.a_2<f4.a_2.d_2.c_2> API = new f4.a_2<>("AppSet.API", CLIENT_BUILDER, CLIENT_KEY);

  AppSetClient(Context context, e4.f_2 availability) {
    super(context, API, f4.a_2.d_2.a, f4.e_2.a_2.c);
    this.context = context;
    this.availability = availability;
  }

  @Override
  public final c5.j_2<a4.c_2> a() {
    // Service versions below 212800000 fail at once with status 17, which AppSetIdProvider routes
    // to the fallback.
    if (availability.h(context, 212800000) == 0) {
      return (c5.j_2) e(TaskApiCall.a().d(h_2.a)
          .b(new AppSetIdRemoteCall(this))
          .c(false).e(27601).a());
    } else {
      return c5.m_2.d(new f4.b_2(new Status(17)));
    }
  }
}
