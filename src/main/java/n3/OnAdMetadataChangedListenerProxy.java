/*
 * Caller-side proxy that sends metadata-change notices over a binder to a listener in another
 * process; each notice is transaction 1 with the parcel obtainRequestParcel() gives and no
 * arguments added.
 */
package n3;

import android.os.IBinder;

import com.google.android.gms.internal.ads.rj;

public final class OnAdMetadataChangedListenerProxy extends rj
        implements OnAdMetadataChangedListener {

    OnAdMetadataChangedListenerProxy(IBinder iBinder) {
        // This descriptor string must match the remote interface name exactly.
        super(iBinder, "com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
    }

    @Override
    public final void onAdMetadataChanged() {
        transact(1, obtainRequestParcel());
    }
}
