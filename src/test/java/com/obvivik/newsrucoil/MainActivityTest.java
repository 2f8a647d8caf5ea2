/*
 * Runs MainActivity against the test backend: the category list before and after an update, rates,
 * weather and update status, opening lists and menus, deep links, a missing network and the
 * notification permission request. The update is driven by hand. The activity only starts
 * UpdaterService; update takes that started intent, runs the service to its end with runService,
 * and then waits until the list and the weather show the fetched data. Before each test, start
 * brings up the backend and grants the permissions.
 */
package com.obvivik.newsrucoil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.notification.PushNotificationUtils;
import backend.BackendServer;
import il.co.newsru.classic.R;

@RunWith(AppTestRunner.class)
public class MainActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity act;

    /** The update service as the platform runs it: each broadcast is sent as a copy (Robolectric delivers the reused Intent late). */
    public static class Hosted extends UpdaterService {
        @Override
        public void sendBroadcast(Intent intent) {
            // The copy gives each receiver an Intent that later broadcasts cannot change.
            super.sendBroadcast(new Intent(intent));
        }
    }

    /** Runs the update service that the activity started, to its end. */
    public static void runService(Intent started) throws InterruptedException {
        // Robolectric only records started services, so the service is built with the activity's
        // intent and onStartCommand is called directly.
        UpdaterService s = Robolectric.buildService(Hosted.class, started).create().get();
        s.onStartCommand(started, 0, 1);
        // Shutdown lets queued work finish; waiting up to 60 s means the update has ended when
        // this returns.
        s.executor.shutdown();
        s.executor.awaitTermination(60, TimeUnit.SECONDS);
    }

    /** Idles the main looper until done holds, for up to 10 s of real time (background threads need it). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Unlike the list test's helper, this one counts real time through nanoTime and fails
        // through the final assertion when done never holds.
        for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void start() throws Exception {
        BackendServer.start();
        // Granted before each test so that opening the activity does not ask for them; the
        // permission test denies one again.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    MainActivity open(Intent intent) {
        // Setup takes the activity through create, start and resume, which starts the update
        // service that update later takes.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return act = controller.get();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    View row(int pos) {
        ListView list = act.findViewById(R.id.listCats);
        // A fresh row is built on each call, so its text reflects the adapter's current data.
        return list.getAdapter().getView(pos, null, list);
    }

    /** A category row as the list shows it: "name (new/count)". */
    String rowText(int pos) {
        return text(row(pos), R.id.catname) + " " + text(row(pos), R.id.catcnt);
    }

    void update() throws Exception {
        Intent service = shadowOf(act).getNextStartedService();
        assertEquals(UpdaterService.class.getName(), service.getComponent().getClassName());
        runService(service);
        // Israel at 7/7 and the current city shown together mean both the articles and the weather
        // have reached the screen.
        waitFor(() -> rowText(1).equals("Израиль (7/7)") && text(act.getWindow().getDecorView(), R.id.cur_city).equals("Иерусалим"));
    }

    Intent nextActivity() {
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void appStartsAndMainActivityShowsCategories() throws Exception {
        assertFalse(FirebaseApp.getApps(app).isEmpty());
        assertNotNull(App.statsLogger);
        open(null);
        // Before any update, the list already holds 13 categories, all at 0/0.
        waitFor(() -> ((ListView) act.findViewById(R.id.listCats)).getAdapter().getCount() == 13);
        assertEquals("Все новости (0/0)", rowText(0));
        assertEquals("Фото (0/0)", rowText(12));
    }

    @Test
    public void updateShowsCountsRatesWeatherAndStatus() throws Exception {
        open(null);
        update();
        View screen = act.getWindow().getDecorView();
        assertEquals("Все новости (25/25)", rowText(0));
        assertEquals("Спорт (2/2)", rowText(9));
        assertEquals("$ 3.612 € 4.237", text(screen, R.id.dollar) + " " + text(screen, R.id.euro));
        assertEquals("Ясно 17° 48% 1016", text(screen, R.id.cur_descr) + " " + text(screen, R.id.cur_temp) + " " + text(screen, R.id.cur_hum) + " " + text(screen, R.id.cur_press));
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) act.findViewById(R.id.cur_icon)).getDrawable();
        assertEquals(R.raw.weather_icon_1, shadowOf(icon.getBitmap()).getCreatedFromResId());
        View progress = act.findViewById(R.id.progress), button = act.findViewById(R.id.btnUpdate);
        // Status 100 is expected to show the progress and hide the button; 200 reverses both.
        for (int status : new int[]{100, 200}) {
            app.sendBroadcast(new Intent("com.wapil.broadcast").setPackage(app.getPackageName()).putExtra("status", status));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(status == 100, progress.getVisibility() == View.VISIBLE);
            assertEquals(status == 100 ? View.INVISIBLE : View.VISIBLE, button.getVisibility());
        }
    }

    @Test
    public void updateButtonComesBackAfterReturningFromAnotherScreen() throws Exception {
        open(null);
        // Drops the service started on opening, so later checks see only new starts.
        shadowOf(act).getNextStartedService();
        // Leaving and returning must not keep the button hidden for good.
        controller.pause().stop().restart().start().resume();
        View button = act.findViewById(R.id.btnUpdate);
        button.performClick();
        assertEquals(View.INVISIBLE, button.getVisibility());
        update();
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals("$ 3.612 € 4.237", text(act.getWindow().getDecorView(), R.id.dollar) + " " + text(act.getWindow().getDecorView(), R.id.euro));
    }

    @Test
    public void categoryClickOpensItsArticleList() throws Exception {
        open(null);
        update();
        row(1).performClick();
        Intent intent = nextActivity();
        assertEquals(ArticleListActivity.class.getName(), intent.getComponent().getClassName());
        // Row 1 passes its category id 2 and its article count 7 as extras.
        assertEquals("2", intent.getStringExtra("CatID"));
        assertEquals("7", intent.getStringExtra("articles"));
    }

    @Test
    public void menuAboutDeleteAllAndSettings() throws Exception {
        open(null);
        update();
        act.findViewById(R.id.btnMenu).performClick();
        shadowOf(act).clickMenuItem(R.id.menu_about);
        View about = ShadowDialog.getLatestDialog().findViewById(R.id.about_dlg);
        assertEquals("Version 5.5 Build 155", text(about, R.id.tvAppVersion));
        about.findViewById(R.id.buttonPrivatePolicy).performClick();
        assertEquals("http://app-backend.example/NewsRuCoIl_privacy_policy.html", nextActivity().getDataString());
        // The token handed over here is expected on the clipboard after a long press on the
        // version.
        PushNotificationUtils.handleNewToken("token-42");
        about.findViewById(R.id.tvAppVersion).performLongClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("token-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.onAppInfoClick), ShadowToast.getTextOfLatestToast());

        shadowOf(act).clickMenuItem(R.id.menu_delete);
        waitFor(() -> rowText(1).equals("Израиль (0/0)"));
        // Delete all is expected to empty the counts and reset the last stored id to 0.
        assertEquals(0, NewsStore.getLastId(act));
        shadowOf(act).clickMenuItem(R.id.menu_prefs);
        assertEquals(PrefActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void deepLinkOpensSiteArticlesInAppAndOtherLinksInAViewer() {
        String article = "https://www.news-site.example/israel/20261215/1001.html";
        // A link to the news site opens the in-app article screen with the same link; any other
        // link goes to ACTION_VIEW.
        open(new Intent(app, MainActivity.class).putExtra("link", article));
        Intent intent = nextActivity();
        assertEquals(FullArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(article, intent.getStringExtra("link"));
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("link", "https://other.example/page"));
        intent = nextActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://other.example/page", intent.getDataString());
    }

    @Test
    public void noNetworkToastsAndStartsNoService() {
        open(null);
        shadowOf(act).getNextStartedService();
        // With no active network, the button only shows a toast and starts nothing.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        act.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Подключитесь к интернету для update", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedService());
    }

    @Test
    public void startAsksForTheNotificationPermissionUntilGranted() {
        // While denied, opening requests the permission; once it is granted, a second open
        // requests nothing.
        shadowOf(app).denyPermissions("android.permission.POST_NOTIFICATIONS");
        open(null);
        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS"},
                shadowOf(act).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS", "android.permission.WRITE_EXTERNAL_STORAGE");
        open(null);
        assertNull(shadowOf(act).getLastRequestedPermission());
    }
}
