/*
 * Checks NewsStore.deleteArticle against the content provider. Three articles are bulk-inserted
 * into category 2 and one of them is given an old Date. The test then checks which rows survive,
 * the category's count, the last stored id and the articles still reachable by category. A final
 * call with 0 empties the table. Every step goes through the same resolver, so each check sees the
 * result of the step before it.
 */
package com.obvivik.newsrucoil;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class NewsStoreTest {
    @Test
    public void deleteArticleRemovesOlderArticlesOrAllWithZero() {
        Context ctx = RuntimeEnvironment.getApplication();
        ContentResolver resolver = ctx.getContentResolver();
        ContentValues[] rows = new ContentValues[3];
        for (int i = 0; i < 3; i++) {
            rows[i] = new ContentValues();
            rows[i].put("_id", 11 + i);
            rows[i].put("CatID", 2);
        }
        resolver.bulkInsert(Settings.allItemUri, rows);
        ContentValues old = new ContentValues();
        old.put("Date", "2000-01-01 00:00:00");
        // Only article 11 is back-dated, so deleteArticle(ctx, 2) is expected to drop that row
        // alone and leave 12 and 13.
        resolver.update(ContentUris.withAppendedId(Settings.allItemUri, 11), old, null, null);

        NewsStore.deleteArticle(ctx, 2);
        try (Cursor c = resolver.query(Settings.allItemUri, null, null, null, "_id")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(12, c.getInt(0));
        }
        try (Cursor c = resolver.query(ContentUris.withAppendedId(Settings.catListUri, 2), null, null, null, null)) {
            c.moveToFirst();
            assertEquals(2, c.getInt(c.getColumnIndexOrThrow("CatCnt")));
        }
        assertEquals(13, NewsStore.getLastId(ctx));
        ContentValues read = new ContentValues();
        read.put("Readed", 1);
        // update returns the number of rows it changed, so 2 shows that exactly the two surviving
        // articles are still reachable through artListUri for category 2.
        assertEquals(2, resolver.update(Settings.artListUri, read, "CatID = 2", null));

        // With 0 every row goes whatever its date, and getLastId then reports 0 on the empty
        // table.
        NewsStore.deleteArticle(ctx, 0);
        try (Cursor c = resolver.query(Settings.allItemUri, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        assertEquals(0, NewsStore.getLastId(ctx));
    }
}
