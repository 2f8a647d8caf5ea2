/*
 * Runs UpdaterService against BackendServer and checks what one update leaves behind. That covers
 * the broadcast statuses, the since value of each news request, the stored article and category
 * counts, one article's columns and the stored rates. runUpdate is shared with SettingsTest and
 * makes the service's work finish before it returns, so every assertion after it sees the
 * completed run. The request log is cleared before each test, so newsRequests lists only that
 * test's requests.
 */
package com.obvivik.newsrucoil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

@RunWith(AppTestRunner.class)
public class UpdaterServiceTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    /** Notes each status as it is sent: the service reuses one Intent for all its broadcasts. */
    public static class Recording extends UpdaterService {
        final List<Integer> statuses = new ArrayList<>();

        @Override
        public void sendBroadcast(Intent intent) {
            // The status is copied out as an int at send time; since the Intent is reused, reading
            // it later would show only the last status.
            statuses.add(intent.getIntExtra("status", 0));
            super.sendBroadcast(intent);
        }
    }

    @Before
    public void startBackend() throws Exception {
        BackendServer.start();
        BackendServer.requests.clear();
    }

    /** Runs one update to its end; returns the statuses broadcast. */
    public static List<Integer> runUpdate() throws InterruptedException {
        Recording service = Robolectric.buildService(Recording.class).create().get();
        // Calling onStartCommand directly starts the work without going through the system's
        // service start queue.
        service.onStartCommand(null, 0, 1);
        // shutdown accepts no new tasks but lets the submitted ones finish, and awaitTermination
        // blocks up to 60 s for them. The main looper is then idled so anything posted to it is
        // delivered before the statuses are returned.
        service.executor.shutdown();
        service.executor.awaitTermination(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return service.statuses;
    }

    int count(String where) {
        try (Cursor c = ctx.getContentResolver().query(Settings.allItemUri, null, where, null, null)) {
            return c.getCount();
        }
    }

    int catCount(int catId) {
        try (Cursor c = ctx.getContentResolver().query(ContentUris.withAppendedId(Settings.catListUri, catId), null, null, null, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndexOrThrow("CatCnt"));
        }
    }

    List<String> newsRequests() {
        List<String> news = new ArrayList<>();
        // Keeps only the news fetches, the URLs containing getregex55, and reduces each to its
        // since value. For example, a first run asks since=0 and then since=1020 once the first
        // batch is stored.
        for (String r : BackendServer.requests) if (r.contains("getregex55")) news.add(r.replaceAll(".*since=(\\d+).*", "$1"));
        return news;
    }

    @Test
    public void updateStoresAllNewsInTwoRequestsAndBroadcastsStatuses() throws Exception {
        // Two news requests: the second starts from 1020, the last id of the first batch, and
        // together they store 25 articles ending at 1025.
        assertEquals(Arrays.asList(300, 100, 200, 200), runUpdate());
        assertEquals(Arrays.asList("0", "1020"), newsRequests());
        assertEquals(25, count(null));
        assertEquals(1025, NewsStore.getLastId(ctx));
        assertEquals(7, catCount(2));
        // Category 0 counts every article, 25, against 7 in category 2.
        assertEquals(25, catCount(0));
        try (Cursor c = NewsStore.getArticleCursor(ctx, "1007")) {
            assertEquals(5, c.getInt(c.getColumnIndexOrThrow("CatID")));
            assertEquals("Маккаби выиграл домашний матч Евролиги", c.getString(c.getColumnIndexOrThrow("Title")));
            assertEquals("https://www.news-site.example/sport/20261215/1007.html", c.getString(c.getColumnIndexOrThrow("Url")));
            assertEquals(301007, c.getInt(c.getColumnIndexOrThrow("OrigID")));
        }
    }

    @Test
    public void forceAllWipesStoredNewsBeforeRefetching() throws Exception {
        runUpdate();
        NewsStore.markAsRead(ctx, 1001);
        // With force-all set, the second run is expected to clear stored news first. The count
        // stays 25 while the read flag set on 1001 is gone.
        BackendServer.setForceAll(true);
        runUpdate();
        assertEquals(25, count(null));
        assertEquals(0, count("Readed = 1"));
    }

    @Test
    public void ratesLandInConfig() throws Exception {
        runUpdate();
        assertArrayEquals(new String[]{"3.612", "4.237"}, NewsStore.getRates(ctx));
    }

    @Test
    public void emptyAndShortRepliesEndTheRunAndKeepTheData() throws Exception {
        runUpdate();
        BackendServer.requests.clear();
        // With data already stored, a run asks only since=1025 and still reports the same four
        // statuses.
        assertEquals(Arrays.asList(300, 100, 200, 200), runUpdate());
        assertEquals(Arrays.asList("1025"), newsRequests());
        // With the server stopped every request fails, yet the run ends with the same statuses and
        // leaves the articles, last id and rates as they were. The finally block restarts the
        // server for what follows.
        BackendServer.stop();
        try {
            assertEquals(Arrays.asList(300, 100, 200, 200), runUpdate());
        } finally {
            BackendServer.start();
        }
        assertEquals(25, count(null));
        assertEquals(1025, NewsStore.getLastId(ctx));
        assertArrayEquals(new String[]{"3.612", "4.237"}, NewsStore.getRates(ctx));
    }
}
