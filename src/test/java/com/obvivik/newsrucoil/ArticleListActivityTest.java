/*
 * Opens the article list of a category after filling the store from the test backend. It then
 * checks row text, the read and unread title colours, the loaded thumbnail, ad rows, and that
 * scrolling past an article marks it read. Its static helpers for waiting, filling the store,
 * opening a list, reading a row's text and checking an article's read flag are imported by the
 * other activity tests, so any change to them affects those tests too.
 */
package com.obvivik.newsrucoil;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import il.co.newsru.classic.R;

@RunWith(AppTestRunner.class)
public class ArticleListActivityTest {
    /**
     * Application context shared by the helpers and by the tests that import them.
     */
    static final Context ctx = RuntimeEnvironment.getApplication();

    /** Polls up to 30 s, running the main looper's posted work between checks. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 300 checks 100 ms apart give the 30 s limit. The loop stops as soon as done holds and
        // does not fail on timeout, so the caller's next assertion does.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    static void fillDatabase() throws Exception {
        // The backend must be running before the update, which fetches from it.
        BackendServer.start();
        UpdaterServiceTest.runUpdate();
    }

    /** Opens the list of category catId, visible, and waits for its first rows. */
    static ActivityController<ArticleListActivity> openList(String catId) throws Exception {
        Intent intent = new Intent(ctx, ArticleListActivity.class).putExtra("CatID", catId);
        ActivityController<ArticleListActivity> list = Robolectric.buildActivity(ArticleListActivity.class, intent).setup();
        ListView view = list.get().findViewById(R.id.lvData);
        // Rows may appear only after posted work runs, so the helper waits until at least one
        // child is laid out.
        waitFor(() -> view.getChildCount() > 0);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean isRead(long id) {
        try (Cursor c = NewsStore.getArticleCursor(ctx, "" + id)) {
            // A Readed value of 1 marks a read article; any other value counts as unread.
            return c.getInt(c.getColumnIndexOrThrow("Readed")) == 1;
        }
    }

    @Test
    public void rowsShowArticlesReadStyleAndAdsAndScrollingMarksRead() throws Exception {
        fillDatabase();
        // Marked read before the list opens, so its row is later expected in the read colour.
        NewsStore.markAsRead(ctx, 1025);
        ListView list = openList("0").get().findViewById(R.id.lvData);
        assertEquals(25, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Египет открыл пограничный переход в Рафахе", text(row, R.id.title));
        assertEquals("15.12.2026 14:40", text(row, R.id.pubdate));
        assertEquals("Переход будет работать пять дней в неделю.", text(row, R.id.summary));
        // 0xff212121 is expected for an unread title; a read title is expected below in
        // 0xff808080.
        assertEquals(0xff212121, ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());
        ImageView image = row.findViewById(R.id.list_image);
        // The thumbnail loads in the background, so the test waits for the 160 px wide test image
        // to arrive.
        waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 160);
        assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // Scrolling until position 4 is the top row is expected to mark the rows above it read:
        // position 3 yes, position 4 not yet.
        list.setSelection(4);
        ShadowLooper.idleMainLooper();
        row = list.getChildAt(0);
        // The new top row carries the ads tag and holds one banner view in its wrapper.
        assertEquals("ads", row.getTag());
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.wrapped_banner)).getChildCount());
        assertEquals(true, isRead(list.getItemIdAtPosition(3)));
        assertEquals(false, isRead(list.getItemIdAtPosition(4)));

        list.setSelection(24);
        ShadowLooper.idleMainLooper();
        // After scrolling to the end, the last visible row is article 1025, drawn grey because it
        // was marked read before opening.
        row = list.getChildAt(list.getChildCount() - 1);
        assertEquals("В Хайфе построят новый университетский кампус", text(row, R.id.title));
        assertEquals(0xff808080, ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());
        assertEquals("ads", row.getTag());
        // Reusing that ad row for position 14 must reset the title to the unread colour, since a
        // recycled row keeps its old state.
        row = list.getAdapter().getView(14, row, list);
        assertEquals(0xff212121, ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());
        // Positions 13 and 14 are expected to have different view types, 0 and 1, so the list
        // recycles their rows separately.
        assertEquals(0, list.getAdapter().getItemViewType(13));
        assertEquals(1, list.getAdapter().getItemViewType(14));
    }
}
