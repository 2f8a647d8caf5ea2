/*
 * Binder base for the app set callback that registers itself as the local interface and routes
 * incoming transactions. System codes go to Binder first, and user codes are checked against the
 * interface token. Both then reach handleTransaction, which subclasses override.
 */
package app.appset;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class AppSetIdCallbackStub extends Binder implements IInterface {

    protected AppSetIdCallbackStub(String iface) {
        attachInterface(this, "com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int txnCode, Parcel parcel, Parcel parcel1, int flags) throws RemoteException {
        // Codes above 16777215 (IBinder.LAST_CALL_TRANSACTION) are system transactions; if Binder
        // does not handle one, it still falls through to handleTransaction.
        if (txnCode > 16777215) {
            if (super.onTransact(txnCode, parcel, parcel1, flags)) {
                return true;
            }
        }
        else parcel.enforceInterface(getInterfaceDescriptor());
        return this.handleTransaction(txnCode, parcel, parcel1, flags);
    }

    protected boolean handleTransaction(int txnCode, Parcel parcel, Parcel parcel1, int flags) {
        throw null;
    }

}
