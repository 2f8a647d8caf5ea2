package com.obvivik.newsrucoil;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.ads.QueryHolder;

/**
 * Reads and writes news data through the content provider; the instance also opens the database
 * directly.
 */
public class NewsStore {
	/**
	 * Static var for singleton pattern
	 */
	private static NewsStore instance;
	/**
	 * Used context to retrive articles
	 */
	private final Context context;
	/**
	 * db helper
	 */
	private NewsDatabaseHelper dbHelper;
	/**
	 * db for query
	 */
	private SQLiteDatabase db;
	/**
	 * query helper over the db
	 */
	public QueryHolder queries;

	/**
	 * Function to get an instance of NewsStore. It's a single instance
	 * 
	 * @param context
	 *            class from where this method is called
	 */
	public static synchronized NewsStore getInstance(Context context) {
		// The first caller's context is kept for the instance's lifetime; contexts passed later
		// are ignored.
		if (instance == null) {
			instance = new NewsStore(context);
		}
		return instance;
	}

	private NewsStore(Context ctx) {
		this.context = ctx;
		dbHelper = new NewsDatabaseHelper(ctx);
		// Opening the database runs onCreate or onUpgrade when needed.
		db = dbHelper.getWritableDatabase();
		queries = new QueryHolder(db);
	}

	/**
	 * Deletes an article and refreshes the query.
	 * 
	 * @param _id
	 *            id of the article
	 * @return number of deleted rows.
	 */
	public static int deleteArticle(Context context, final int _id) {
		Uri query = ContentUris.withAppendedId(Settings.allItemUri, _id);
		int res = context.getContentResolver().delete(query, null, null);
		// The query is refreshed even when no row was deleted.
		NewsStore.refreshQuery(context);
		return res;
	}

	public static int deleteFullArticle(Context context, long ats, String retr) {
		String id = ats + "";
		// query fullArtUri
		Uri.Builder b = new Uri.Builder();
		b.scheme("content").authority("com.obvivik.providers.Newsru")
				.appendPath("fullart").appendPath(id).appendPath(retr);
		Uri query = b.build();
		int res = context.getContentResolver().delete(query, null, null);
		return res;
	}

	public static Cursor getArticleCursor(Context context, String artId) {
		// artId must be numeric, otherwise NumberFormatException.
		long id = Long.parseLong(artId);
		Uri query = ContentUris.withAppendedId(Settings.artListUri, id);
		Cursor cursor = context.getContentResolver().query(query, null, null,
				null, null);
		// Returned positioned on its first row; the caller must close it.
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Returns a name of a category
	 * 
	 * @param catID
	 *            the ID of the category
	 * @return the name of the category in Russian
	 */
	public static String getCategoryName(Context context, int catID) {
		Uri query = ContentUris.withAppendedId(Settings.catListUri, catID);
		Cursor cursor = context.getContentResolver().query(query, null, null,
				null, null);
		cursor.moveToFirst();
		// Read by position; with no row for catID this throws, so catID must exist.
		String res = cursor.getString(1);
		cursor.close();
		return res;
	}

	/**
	 * Returns an URL associated with the category catID
	 * 
	 * @return the URL of a category
	 */
	public static String getCategoryUrl(Context context, final int catID) {
		Uri query = ContentUris.withAppendedId(Settings.catListUri, catID);
		Cursor cursor = context.getContentResolver().query(query, null, null,
				null, null);
		cursor.moveToFirst();
		// Position 2 must be the URL column in the provider's result.
		String res = cursor.getString(2);
		cursor.close();
		return res;
	}

	/**
	 * @return maximum id in collection
	 */
	public static int getLastId(Context context) {
		Uri query = ContentUris.withAppendedId(Settings.lastIdUri, 0);
		Cursor c = context.getContentResolver().query(query, null, null, null,
				null);
		int ret = 0;
		// Returns 0 when the cursor is empty.
		if (c.moveToFirst()) {
			ret = c.getInt(0);
		}
		c.close();
		return ret;
	}

	/**
	 * @return [0] dollar, [1]euro
	 */
	public static String[] getRates(Context context) {
		String[] rates = new String[2];
		Cursor c = context.getContentResolver().query(Settings.configUri, null,
				null, null, null);
		c.moveToFirst();
		// Positions 2 and 3 are dollar and euro in the config table; they read '_' until rates are
		// saved.
		rates[0] = c.getString(2);
		rates[1] = c.getString(3);
		c.close();
		return rates;
	}

	/**
	 * Refresh the query with code 3.
	 */
	public static synchronized void refreshQuery(Context context) {
		Uri query = ContentUris.withAppendedId(Settings.myQueryUri, 3);
		context.getContentResolver().update(query, null, null, null);
	}

	/**
	 * Save rates to db table 'config'.
	 */
	public static void saveRates(Context context, String dStr, String eStr) {
		ContentValues values = new ContentValues();
		values.put("dollar", dStr);
		values.put("euro", eStr);
		Uri storeUri = Settings.configUri;
		// No selection, so every config row is updated; onCreate makes exactly one.
		context.getContentResolver().update(storeUri, values, null, null);
	}

	public static void markAsRead(Context act, long id) {
		// read status query
		Cursor c = getArticleCursor(act, id + "");
		c.moveToFirst();
		int read;
		try {
			read = c.getInt(c.getColumnIndex("Readed"));
		} catch (Exception e) {
			e.printStackTrace();
			read = 0;
		}

		c.close();
		if (read == 1) {
			return;
		}
		ContentValues vals = new ContentValues();
		// The text "1" is stored as integer 1 under the column's INTEGER affinity, which is what
		// the check above compares.
		vals.put("Readed", "1");
		Uri query = ContentUris.withAppendedId(Settings.artListUri, id);
		act.getContentResolver().update(query, vals, null, null);
	}

	public int removeArticle(final int _id) {
		// Same as deleteArticle, using the stored context.
		return NewsStore.deleteArticle(context, _id);
	}
}
