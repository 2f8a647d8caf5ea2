package n3;

public final class a4_2 extends e2_2 {
    private final f3.p_2 m;

    public a4_2(f3.p_2 m) {
        this.m = m;
    }

    @Override
    public final void E4(u4_2 adResult) {
        f3.p_2 m = this.m;
        // With no listener, the result is dropped.
        if (m!=null)
            m.a(f3.h_2.a(adResult.n, adResult.o, adResult.p));
    }

    @Override
    public final boolean e() {
        // True when no listener was given.
        return m==null;
    }
}
