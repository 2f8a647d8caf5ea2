/*
 * Runs the app end to end inside Robolectric and prints its main screen instead of asserting
 * anything. BackendServer is started, then the activity named by the package's launch intent is
 * built. The update service that activity asked for is run, and the category list, rates and
 * weather are written to standard output. The activity class comes from the launch intent rather
 * than being named here, so the printed screen is whatever the manifest declares as the launcher.
 */
package com.obvivik.newsrucoil;

import static com.obvivik.newsrucoil.MainActivityTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import il.co.newsru.classic.R;

/**
 * The start command (README, "Start"), not a test: the stand-in backend answers, Robolectric starts the
 * manifest's launcher activity, the update service it started is run, and the main screen is printed.
 */
@RunWith(AppTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity act = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Robolectric does not start services by itself, so the Intent the activity queued is
        // taken and handed to MainActivityTest.runService.
        MainActivityTest.runService(shadowOf(act).getNextStartedService());
        View screen = act.getWindow().getDecorView();
        ListView list = act.findViewById(R.id.listCats);
        // Up to 10 s for the weather and the reloaded counts.
        for (int i = 0; i < 200 && (text(screen, R.id.cur_city).isEmpty() || list.getCount() == 0
                || text(list.getAdapter().getView(0, null, list), R.id.catcnt).equals("(0/0)")); i++) {
            // The loop ends once the city name is set, the list has rows and the first count is no
            // longer (0/0). After 200 rounds it gives up and prints whatever is shown. Each round
            // idles the main looper so results posted from background work reach the views, then
            // sleeps to give that work time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        StringBuilder out = new StringBuilder("\n" + app.getString(R.string.app_name) + "\n");
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(text(row, R.id.catname)).append(' ').append(text(row, R.id.catcnt)).append('\n');
        }
        out.append(text(screen, R.id.dollar)).append("   ").append(text(screen, R.id.euro)).append('\n')
                .append(text(screen, R.id.cur_city)).append(": ").append(text(screen, R.id.cur_descr)).append(", ")
                .append(text(screen, R.id.cur_temp)).append(", ").append(text(screen, R.id.cur_hum)).append(", ")
                .append(text(screen, R.id.cur_press)).append('\n');
        System.out.print(out);
    }
}
