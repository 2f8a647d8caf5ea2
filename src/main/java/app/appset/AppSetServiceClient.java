/*
 * Client-side proxy for the app set service. fetchAppSetId writes the request and the callback
 * after the interface token and sends them as one transaction.
 */
package app.appset;

import android.os.IBinder;
import android.os.Parcel;

public final class AppSetServiceClient extends AppSetServiceProxy {

    AppSetServiceClient(IBinder binder) {
        super(binder, "com.google.android.gms.appset.internal.IAppSetService");
    }

    public final void fetchAppSetId(com.google.android.gms.appset.zza req, AppSetIdCallback callback) {
        var parcel = obtainRequestParcel();
        ParcelHelper.writeParcelable(parcel, req);
        // The callback travels as a binder object, which is how the reply later comes back through
        // AppSetIdCallbackBase.
        ParcelHelper.writeStrongInterface(parcel, callback);
        transact(1, parcel);
    }

}
