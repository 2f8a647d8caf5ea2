/*
 * Checks this package's ad SDK glue with no real remote process. Listener stubs and proxies
 * exchange Parcels through Binder objects in the same process, and the AdRequest subclasses are
 * checked field by field after construction. remote builds a Binder that plays the far side of a
 * proxy: it verifies the interface token and logs each call's transaction code and string
 * argument. open makes private constructors and fields reachable by reflection.
 */
package n3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.internal.ads.q00;
import com.google.android.gms.internal.ads.su;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.request.AdRequest;
import ads.request.AdRequestWithOptions;
import ads.request.AdRequestWithSignals;

@RunWith(com.obvivik.newsrucoil.AppTestRunner.class)
public class AdSdkTest {
    private static final String PKG = "com.google.android.gms.ads.internal.";

    /** A remote end that checks the interface token and records the code and any string sent. */
    private static Binder remote(String descriptor, List<String> calls) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface throws unless the sender wrote this same descriptor first, so a
                // proxy naming the wrong interface fails the test.
                data.enforceInterface(descriptor);
                // dataAvail() is above zero only when something follows the token. A call without
                // arguments therefore records "1:", and one carrying a string records "3:ready".
                calls.add(code + ":" + (data.dataAvail() > 0 ? data.readString() : ""));
                // Writing no exception lets the caller's readException return normally.
                reply.writeNoException();
                return true;
            }
        };
    }

    private static <T extends AccessibleObject> T open(T member) {
        // setAccessible lifts access checks for this one reflective object; returning it lets the
        // call be chained.
        member.setAccessible(true);
        return member;
    }

    @Test
    public void binderCallbacksTravelThroughInProcessBinders() throws Exception {
        int[] clicks = {0};
        AdClickListenerStub clickListener = new AdClickListenerStub() {
            @Override
            public void onAdClicked() {
                clicks[0]++;
            }
        };
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(PKG + "client.IAdClickListener");
        // Code 1 with the matching token reaches onAdClicked. The same Parcel sent again with code
        // 2 is refused with false, and the click count stays at 1.
        assertTrue(clickListener.transact(1, data, reply, 0));
        // readException throws if the stub wrote an exception into reply, so passing shows code 1
        // completed normally.
        reply.readException();
        assertFalse(clickListener.transact(2, data, reply, 0));
        assertEquals(1, clicks[0]);

        List<String> calls = new ArrayList<>();
        new OnAdMetadataChangedListenerProxy(remote(PKG + "client.IOnAdMetadataChangedListener", calls)).onAdMetadataChanged();
        // The o00 constructor is reached through reflection, and the instance is then used through
        // the q00 type.
        Constructor<?> o00 = open(Class.forName("com.google.android.gms.internal.ads.o00")
                .getDeclaredConstructor(IBinder.class));
        ((q00) o00.newInstance(remote(PKG + "initialization.IAdapterInitializationCallback", calls))).t("ready");
        // Both proxies call the same recording Binder, so calls holds their codes in call order.
        assertEquals(List.of("1:", "3:ready"), calls);

        List<AdValue> paid = new ArrayList<>();
        OnPaidEventListenerAdapter paidListener = new OnPaidEventListenerAdapter(paid::add);
        paidListener.onPaidEvent(new AdValueParcel(2, "USD", 1500L));
        // The parcel's precision, currency and micros must reach the AdValue unchanged: 2, USD and
        // 1500.
        assertEquals(Arrays.asList(2, "USD", 1500L), Arrays.asList(paid.get(0).precision, paid.get(0).currency, paid.get(0).micros));
        assertFalse(paidListener.isListenerMissing());
        OnPaidEventListenerAdapter none = new OnPaidEventListenerAdapter(null);
        // With a null listener the event is dropped without an exception, and isListenerMissing
        // then reports true.
        none.onPaidEvent(new AdValueParcel(1, "EUR", 1L));
        assertTrue(none.isListenerMissing());
    }

    @Test
    public void adRequestsPassEveryArgumentToTheBaseAndKeepTheirOwn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bundle targeting = new Bundle();
        Bundle extras = new Bundle();
        Location location = new Location("gps");
        su options = new su();
        AdRequest withOptions = new AdRequestWithOptions(context, "https://a.example/1", targeting, extras, true,
                location, 2, 40, "text", "sid", options);
        AdRequest withSignals = new AdRequestWithSignals(context, "https://a.example/1", targeting, extras, true,
                location, 2, 40, "text", AdSize.LARGE_BANNER, "sid");
        // Both subclasses share the base AdRequest fields, so one list comparison shows every
        // constructor argument landing in its matching field.
        for (AdRequest r : new AdRequest[]{withOptions, withSignals}) {
            assertEquals(Arrays.asList(context, "https://a.example/1", targeting, extras, true, location, 2, 40, "text", "sid"),
                    Arrays.asList(r.context, r.contentUrl, r.customTargeting, r.customExtras, r.hasUserConsent,
                            r.location, r.gender, r.age, r.contentString, r.adstratSid));
        }
        Field own = open(AdRequestWithOptions.class.getDeclaredField("options"));
        // Each subclass keeps its extra argument in its own private field, and assertSame shows it
        // holds the very object that was passed in.
        assertSame(options, own.get(withOptions));
        own = open(AdRequestWithSignals.class.getDeclaredField("extraSignals"));
        assertSame(AdSize.LARGE_BANNER, own.get(withSignals));
    }
}
