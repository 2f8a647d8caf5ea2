/*
 * Robolectric tests of the banner and interstitial ads. The banner test swaps the shared
 * App.statsLogger to capture events and seeds the Activity ad setting in preferences, then checks
 * that a container gets one banner view and its minimum height in portrait and landscape. The
 * interstitial test resets the static show counter and timestamp first, because those static
 * fields carry over between tests.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import com.obvivik.newsrucoil.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(com.obvivik.newsrucoil.AppTestRunner.class)
@Config(qualifiers = "xhdpi")
public class AdsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void bannerTakesTheScreenSettingOncePerContainerAndLogsItsEvents() {
        List<String> logged = new ArrayList<>();
        App.statsLogger = new RemoteLogger() {
            @Override
            public void log(String reason, String message) {
                logged.add(reason + " " + message);
            }
        };
        // The test expects the third and fourth colon fields, 320 and 100, back as comid and detid
        // in the logged events.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("Activity", "unit1:LARGE_BANNER:320:100").commit();
        LinearLayout container = new LinearLayout(activity);
        new BannerAd(activity, container, "//ads.example/page", activity.getWindowManager());
        // A second BannerAd on the same container must not add a second view, as the child count
        // of 1 shows.
        new BannerAd(activity, container, "", activity.getWindowManager());
        assertEquals(1, container.getChildCount());
        // At the xhdpi qualifier, density 2, the portrait height asserted is 200, twice the 100 in
        // the setting, while landscape below expects 100.
        assertEquals(200, container.getChildAt(0).getMinimumHeight());
        assertEquals(List.of("banner_res type=onAdLoaded&comid=320&detid=100",
                "banner_res type=onAdImpression&comid=320&detid=100"), logged);

        RuntimeEnvironment.setQualifiers("+land");
        LinearLayout landscape = new LinearLayout(activity);
        new BannerAd(activity, landscape, "", activity.getWindowManager());
        assertEquals(100, landscape.getChildAt(0).getMinimumHeight());
    }

    @Test
    public void interstitialShowsFromTheThirdCallOncePer20sAndReloadsAfterDismissal() throws Exception {
        InterstitialAd.showCount = 0;
        InterstitialAd.lastShowTime = 0;
        InterstitialAd ad = new InterstitialAd(activity);
        ad.onPageCreated(activity);
        ad.onPageCreated(activity);
        assertEquals(2, InterstitialAd.showCount);
        assertEquals(0, InterstitialAd.lastShowTime);
        // The first two calls only count; the third shows the ad, stamps lastShowTime and sets the
        // counter back to 0.
        ad.onPageCreated(activity);
        long shown = InterstitialAd.lastShowTime;
        assertEquals(0, InterstitialAd.showCount);

        // The dismissal reloads from another thread through the UI thread.
        for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        // The wait ends once the main looper has a queued task or after about 3 seconds; idling
        // then runs the queued reload.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++) ad.onPageCreated(activity);
        assertEquals(3, InterstitialAd.showCount);
        // Three more calls bring the count back to 3, but nothing shows and the stamp stays, since
        // under 20 s have passed.
        assertEquals(shown, InterstitialAd.lastShowTime);

        // Moving the stamp back 20001 ms puts the last show just past the 20 s window, so the next
        // call shows at once with the count already at 3.
        InterstitialAd.lastShowTime -= 20001;
        ad.onPageCreated(activity);
        assertEquals(0, InterstitialAd.showCount);
    }
}
