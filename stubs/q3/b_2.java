package q3;

import f3.m_2;

/** Stand-in for the ads SDK's interstitial load callback (the SDK is not served). */
public abstract class b_2 {
    /** onAdFailedToLoad */
    public void a(m_2 error) {
    }

    /** onAdLoaded */
    public void b(a_2 ad) {
    }
}
