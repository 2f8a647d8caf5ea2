package n3;

import android.os.Parcel;

import com.google.android.gms.internal.ads.sj;

public abstract class b0_2 extends sj
        implements c0_2 {
    public b0_2() {
        super("com.google.android.gms.ads.internal.client.IAdClickListener");
    }

    @Override
    protected final boolean F5(int code, Parcel data, Parcel reply, int flags){
        // Only transaction 1 (the click callback) is handled
        if(code!=1) return false;
        // The reply is marked as having no exception only after b() returns.
        b();
        reply.writeNoException();
        return true;
    }
}
