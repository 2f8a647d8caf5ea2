/*
 * Base for binder proxies to the app set service. obtainRequestParcel starts each request with the
 * interface token. transact then sends the request, rethrows any exception the remote side
 * recorded in the reply, and recycles both parcels.
 */
package app.appset;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class AppSetServiceProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected AppSetServiceProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        descriptor = "com.google.android.gms.appset.internal.IAppSetService";
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * Sends synchronously with flags 0, so the call blocks until the reply arrives; both parcels
     * are recycled in finally, so a request parcel must not be reused after this call.
     */
    protected final void transact(int txnCode, Parcel parcel) {
        try {
            var parcel1 = Parcel.obtain();
            try {
                binder.transact(1, parcel, parcel1, 0);
                // Turns an exception written by the remote side into a local throw.
                parcel1.readException();
            }
            finally {
                parcel.recycle();
                parcel1.recycle();
            }
        } catch (RemoteException exc) {
            // The RemoteException is rethrown unchecked, so fetchAppSetId needs no throws clause
            // while AppSetIdRemoteCall.accept, which declares RemoteException, still sees it.
            throw sneakyThrow(exc);
        }
    }

    protected final Parcel obtainRequestParcel() {
        final var result = Parcel.obtain();
        result.writeInterfaceToken(descriptor);
        return result;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception object propagates as is;
        // the RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
