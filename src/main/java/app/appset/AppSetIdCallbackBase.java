/*
 * Decodes incoming binder calls for the app set callback. Transaction code 1 carries a Status and
 * then a zzc, which are unparcelled in that order and passed to the subclass's onResult.
 */
package app.appset;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;

public abstract class AppSetIdCallbackBase extends AppSetIdCallbackStub implements AppSetIdCallback {

  public AppSetIdCallbackBase() {
    super("com.google.android.gms.appset.internal.IAppSetIdCallback");
  }

  @Override
  protected final boolean handleTransaction(int txnCode, Parcel parcel, Parcel parcel1, int flags) {
    if (txnCode == 1) {
      onResult(
          ParcelHelper.readParcelable(parcel, Status.CREATOR),
          ParcelHelper.readParcelable(parcel, com.google.android.gms.appset.zzc.CREATOR)
      );
      return true;
    }
    // Any other code reports the transaction as unhandled to the binder.
    return false;
  }

}
