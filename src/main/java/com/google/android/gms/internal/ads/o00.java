/*
 * Sends one string across a Binder to the remote side named by the descriptor string. t writes the
 * value into the parcel from obtainRequestParcel and passes it to transact with code 3.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;

public final class o00 extends rj implements q00 {
    o00(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.initialization.IAdapterInitializationCallback");
    }

    @Override // com.google.android.gms.internal.ads.q00
    public final void t(String value) {
        Parcel parcel = obtainRequestParcel();
        parcel.writeString(value);
        transact(3, parcel);
    }
}
