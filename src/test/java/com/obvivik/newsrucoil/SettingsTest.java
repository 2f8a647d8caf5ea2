/*
 * Drives the preferences screen the way a user reaches it, from MainActivity's menu. It checks
 * that the Settings getters, the stored preference values and what the provider and article screen
 * show all follow each change. Each test starts BackendServer first and sets the night mode back
 * to follow-system afterwards. openSettings and fragment produce the live
 * PreferenceFragmentCompat, while ids and readAll read the results back through the content
 * resolver and the static getters.
 */
package com.obvivik.newsrucoil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import backend.BackendServer;
import il.co.newsru.classic.R;

@RunWith(AppTestRunner.class)
public class SettingsTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start();
    }

    @After
    public void resetNightMode() {
        // AppCompatDelegate's default night mode is static and process-wide, so a test that
        // changes it would leak into the next one without this reset.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** Opens the settings screen as the main menu does; returns its controller. */
    static ActivityController<PrefActivity> openSettings() {
        // setup() takes MainActivity through create, start and resume, so its options menu exists
        // before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_prefs);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Checking the class name fails early if the menu item starts anything other than
        // PrefActivity. The same Intent then builds that activity, so any extras it carries reach
        // it.
        assertEquals(PrefActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PrefActivity.class, next).setup();
    }

    static PreferenceFragmentCompat fragment(ActivityController<PrefActivity> c) {
        // Fragment transactions are posted to the main looper, so idling it lets the settings
        // fragment attach before findFragmentById looks it up; without this the lookup finds
        // nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) c.get().getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    List<Integer> ids(android.net.Uri uri, String selection) {
        List<Integer> ids = new ArrayList<>();
        // Column 0 is read as the id, matching the _id-first order the other tests also read with
        // getInt(0). The selection is passed to the provider unchanged.
        try (Cursor c = ctx.getContentResolver().query(uri, null, selection, null, null)) {
            while (c.moveToNext()) ids.add(c.getInt(0));
        }
        return ids;
    }

    /** What every getter gives, defaults included. */
    String readAll() {
        // Joining every value into one string lets a single assertEquals compare all getters at
        // once. The categories pass through a TreeSet so their order cannot change the string.
        return "" + Settings.getFontSize(ctx) + Settings.getKeepDays(ctx) + Settings.getMarkAsRead(ctx) + Settings.getAutoRotate(ctx)
                + Settings.isReadMoveDown() + Settings.isAscendingOrder() + Settings.getDayNight(ctx) + new TreeSet<>(Settings.getCategories());
    }

    @Test
    public void settingsOpenFromMenuWithEveryPreference() {
        // Read before any screen is opened, so these are the getters' values with only their
        // defaults to go on.
        String defaults = readAll();
        PreferenceFragmentCompat f = fragment(openSettings());
        // MainActivity stored the screen's defaults: they must be the getters' own
        List<String> keys = Arrays.asList("categories", "dayNight", "fontSize", "keepDays", "markAsRead", "autopovorot", "readMoveDown", "ascendingOrder");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(ctx).getAll().keySet().containsAll(keys));
        assertEquals(defaults, readAll());
        // Eight preferences: the multi-select categories list plus seven ListPreferences, which is
        // why the loop skips the first key.
        assertEquals(8, f.getPreferenceScreen().getPreferenceCount());
        for (String key : keys.subList(1, 8)) {
            ListPreference lp = f.findPreference(key);
            assertEquals(key, lp.getEntries().length, lp.getEntryValues().length);
            // findIndexOfValue returns -1 for a value absent from the entry values, so this
            // catches a stored default that the list cannot show.
            assertTrue(key, lp.findIndexOfValue(lp.getValue()) >= 0);
        }
        MultiSelectListPreference cats = f.findPreference("categories");
        assertEquals("Все новости", cats.getEntries()[0]);
        assertEquals("Спорт", cats.getEntries()[9]);
        assertEquals("5", cats.getEntryValues()[9]);
        assertEquals(13, cats.getEntryValues().length);
        assertEquals(13, cats.getValues().size());
    }

    @Test
    public void settingsChangeWhatTheScreensShow() throws Exception {
        // runUpdate fills the database from BackendServer first, so the category and article
        // queries below have rows to filter.
        UpdaterServiceTest.runUpdate();
        ActivityController<PrefActivity> c = openSettings();
        PreferenceFragmentCompat f = fragment(c);
        MultiSelectListPreference cats = f.findPreference("categories");
        HashSet<String> values = new HashSet<>(cats.getValues());
        values.remove("5");
        // The new set takes effect at once: the next provider queries drop category 5 from the
        // list, and its articles 1007 and 1015 from the full article list.
        cats.setValues(values);
        assertEquals(12, ids(Settings.catListUri, null).size());
        assertFalse(ids(Settings.catListUri, null).contains(5));
        List<Integer> all = ids(Settings.artListUri, "0");
        assertEquals(23, all.size());
        assertFalse(all.contains(1007) || all.contains(1015));

        // After 1025 is read it moves behind the unread articles under the default readMoveDown,
        // so 1024 and 1023 now lead, while the earlier list still starts with 1025.
        NewsStore.markAsRead(ctx, 1025);
        assertEquals(Arrays.asList(1024, 1023), ids(Settings.artListUri, "0").subList(0, 2));
        assertEquals(1025, (int) all.get(0));
        ((ListPreference) f.findPreference("readMoveDown")).setValue("0");
        // With readMoveDown at "0", read articles keep their place and 1025 is first again.
        assertEquals(1025, (int) ids(Settings.artListUri, "0").get(0));
        ((ListPreference) f.findPreference("ascendingOrder")).setValue("1");
        // ascendingOrder "1" reverses the sort, so the oldest ids 1001 and 1002 lead.
        assertEquals(Arrays.asList(1001, 1002), ids(Settings.artListUri, "0").subList(0, 2));

        ((ListPreference) f.findPreference("fontSize")).setValue("24");
        Intent art = new Intent(ctx, FullArticleActivity.class).putExtra("ArticleID", "1001")
                .putIntegerArrayListExtra("ItemIDs", new ArrayList<>(Arrays.asList(1001)));
        // The article page is built only after the size was changed, so its WebView must take 24
        // from the stored preference; idling the looper lets its setup finish first.
        FullArticleActivity page = Robolectric.buildActivity(FullArticleActivity.class, art).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = page.findViewById(R.id.webview_full);
        assertEquals(24, web.getSettings().getDefaultFontSize());

        ((ListPreference) f.findPreference("dayNight")).setValue("2");
        // Storing "2" alone leaves AppCompatDelegate untouched; the mode only switches to
        // MODE_NIGHT_YES once the settings activity is paused.
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        c.pause();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void nightModeBranchesAndDefaultCategories() {
        PrefActivity.applyNightMode("2");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        PrefActivity.applyNightMode("1");
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        PrefActivity.applyNightMode("0");
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());

        // With nothing stored, getCategories is expected to return every id of categoryNames, as
        // strings.
        HashSet<String> all = new HashSet<>();
        for (Integer id : NewsDatabaseHelper.categoryNames.values()) all.add(id.toString());
        assertEquals(all, Settings.getCategories());
        // commit() writes synchronously, so the very next getCategories call already sees the
        // one-category set.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putStringSet("categories", new HashSet<>(Arrays.asList("2"))).commit();
        assertArrayEquals(new Object[]{"2"}, Settings.getCategories().toArray());
    }
}
