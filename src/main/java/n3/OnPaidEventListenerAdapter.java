/*
 * Bridges paid-event callbacks from the ads service's parcel form to the public
 * OnPaidEventListener: the precision, currency and micros of each AdValueParcel become one
 * AdValue.
 */
package n3;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

public final class OnPaidEventListenerAdapter extends PaidEventListenerBase {
    /**
     * May be null; both overrides check for that before use.
     */
    private final OnPaidEventListener listener;

    public OnPaidEventListenerAdapter(OnPaidEventListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onPaidEvent(AdValueParcel adResult) {
        // With no listener, the result is dropped.
        if (listener!=null)
            listener.onPaidEvent(AdValue.create(adResult.precision, adResult.currency, adResult.micros));
    }

    @Override
    public final boolean isListenerMissing() {
        // True when no listener was given.
        return listener==null;
    }
}
