package n3;

import android.os.IBinder;

import com.google.android.gms.internal.ads.rj;

public final class a2_2 extends rj
        implements c2_2 {

    a2_2(IBinder iBinder) {
        // This descriptor string must match the remote interface name exactly.
        super(iBinder, "com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
    }

    @Override
    public final void d() {
        I0(1, v0());
    }
}
