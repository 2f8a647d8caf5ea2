/*
 * Tests RemoteLogger end to end against the in-process BackendServer, whose request list is
 * scanned for log calls. The first test sends two events, checks that the device id stored under
 * dived goes with later events, then that a backend answer with needlog off during an update turns
 * logging off; the second checks how an empty DEVID reply is stored.
 */
package app.ads;

import static com.obvivik.newsrucoil.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.obvivik.newsrucoil.App;
import com.obvivik.newsrucoil.AppTestRunner;
import com.obvivik.newsrucoil.UpdaterServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

@RunWith(AppTestRunner.class)
public class RemoteLoggerTest {
    static boolean logged(String part) {
        // The server adds requests from its own thread, so the list is read under its lock.
        synchronized (BackendServer.requests) {
            return BackendServer.requests.stream().anyMatch(r -> r.startsWith("logs.example/log.php?") && r.contains(part));
        }
    }

    @Test
    public void logSendsEventWithStoredDeviceIdAndNeedlogNoStopsIt() throws Exception {
        BackendServer.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        App.statsLogger.log("open", "main screen");
        // Waits both for the event to arrive and for a device id to be stored, since the next
        // check needs that id.
        waitFor(() -> logged("&event=open&descr=main+screen") && !prefs.getString("dived", "").isEmpty());
        String devId = prefs.getString("dived", "");
        App.statsLogger.log("update", "");
        waitFor(() -> logged("&event=update&") && logged("&devid=" + devId + "&"));

        BackendServer.setNeedLog(false);
        try {
            UpdaterServiceTest.runUpdate();
            assertFalse(RemoteLogger.enabled);
        } finally {
            // RemoteLogger.enabled is static, so it is set back even on failure, keeping logging
            // on for other tests.
            RemoteLogger.enabled = true;
        }
    }

    @Test
    public void deviceIdReplyWithoutValueStoresAnEmptyId() {
        new RemoteLogSender("").postResult(1, "DEVID=");
        // The reply is applied on the main looper, which is idled before the preference is read.
        ShadowLooper.idleMainLooper();
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getString("dived", null));
    }
}
