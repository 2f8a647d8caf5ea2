/*
 * Binder-side receiver of ad clicks: it is built with the click listener interface name and turns
 * incoming transaction 1 into onAdClicked(), which subclasses implement.
 */
package n3;

import android.os.Parcel;

import com.google.android.gms.internal.ads.sj;

public abstract class AdClickListenerStub extends sj
        implements AdClickListener {
    public AdClickListenerStub() {
        super("com.google.android.gms.ads.internal.client.IAdClickListener");
    }

    @Override
    protected final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags){
        // Only transaction 1 (the click callback) is handled
        if(code!=1) return false;
        // The reply is marked as having no exception only after onAdClicked() returns.
        onAdClicked();
        reply.writeNoException();
        return true;
    }
}
