package n3;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

public final class a4_2 extends e2_2 {
    private final OnPaidEventListener m;

    public a4_2(OnPaidEventListener m) {
        this.m = m;
    }

    @Override
    public final void E4(u4_2 adResult) {
        OnPaidEventListener m = this.m;
        // With no listener, the result is dropped.
        if (m!=null)
            m.onPaidEvent(AdValue.create(adResult.n, adResult.o, adResult.p));
    }

    @Override
    public final boolean e() {
        // True when no listener was given.
        return m==null;
    }
}
