package app.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.obvivik.newsrucoil.App;
import com.obvivik.newsrucoil.AppTestRunner;
import com.obvivik.newsrucoil.UpdaterServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

@RunWith(AppTestRunner.class)
public class RemoteLoggerTest {
    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    static boolean logged(String part) {
        synchronized (BackendServer.requests) {
            return BackendServer.requests.stream().anyMatch(r -> r.startsWith("logs.example/log.php?") && r.contains(part));
        }
    }

    @Test
    public void logSendsEventWithStoredDeviceIdAndNeedlogNoStopsIt() throws Exception {
        BackendServer.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        App.statsLogger.log("open", "main screen");
        assertTrue(await(() -> logged("&event=open&descr=main+screen") && !prefs.getString("dived", "").isEmpty()));
        String devId = prefs.getString("dived", "");
        App.statsLogger.log("update", "");
        assertTrue(await(() -> logged("&event=update&") && logged("&devid=" + devId + "&")));

        BackendServer.setNeedLog(false);
        try {
            UpdaterServiceTest.runUpdate();
            assertFalse(RemoteLogger.enabled);
        } finally {
            RemoteLogger.enabled = true;
        }
    }
}
