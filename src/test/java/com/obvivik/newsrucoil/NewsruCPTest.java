/*
 * Queries the category list through the content provider on a fresh app, so the query only
 * succeeds once the provider's schema exists, and expects one row per entry of
 * NewsDatabaseHelper.categoryNames.
 */
package com.obvivik.newsrucoil;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class NewsruCPTest {
    @Test
    public void providerCreatesSchemaAndListsCategories() {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Settings.catListUri, null, null, null, null);
        assertEquals(NewsDatabaseHelper.categoryNames.size(), cursor.getCount());
        cursor.close();
    }
}
