package app.appset;

import g4.i_2;

public final class AppSetIdRemoteCall implements i_2 {

  public final AppSetClient client;

  public AppSetIdRemoteCall(AppSetClient client) {
    this.client = client;
  }

  @Override
  public final void accept(Object first, Object second) {
    var client = this.client;
    ((AppSetServiceClient) ((AppSetServiceImpl) first).D())
        .fetchAppSetId(
            new a4.d_2(null, null),
            new AppSetIdTaskCallback(client, (c5.k_2) second)
        );
  }
}
