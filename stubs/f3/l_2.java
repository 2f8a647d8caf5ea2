package f3;

/** Stand-in for the ads SDK's full-screen content callback (the SDK is not served). */
public abstract class l_2 {
    /** onAdDismissedFullScreenContent */
    public void b() {
    }

    /** onAdFailedToShowFullScreenContent */
    public void c(a_2 error) {
    }

    /** onAdShowedFullScreenContent */
    public void e() {
    }
}
