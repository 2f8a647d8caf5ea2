/*
 * Defines and seeds the SQLite schema for stored articles, news categories and a one-row config
 * table. Two static maps, in insertion order, give each category's Russian display name and its
 * site URL under shared numeric ids. onCreate inserts the names by id and then fills in the URLs
 * by matching those ids. Any version change drops every table, rebuilds from scratch and resets
 * the saved category selection.
 */
package com.obvivik.newsrucoil;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.preference.PreferenceManager;

import java.util.LinkedHashMap;

public class NewsDatabaseHelper extends SQLiteOpenHelper {
	String tag = "DatabaseHelper";
	/**
	 * categories constants.
	 */
	public static LinkedHashMap<String, Integer> categoryNames = new LinkedHashMap<String, Integer>() {
		{
			// Rows are inserted into cats in this map's order. The values are category ids, not
			// positions: for example, Мир has id 1 though it comes fourth.
			put("Все новости", 0);
			put("Израиль", 2);
			put("Ближний Восток", 3);
			put("Мир", 1);
			put("Экономика", 4);
			put("Наука и хайтек", 15);
			put("Здоровье", 10);
			put("Община", 13);
			put("Культура", 6);
			put("Спорт", 5);
			put("Традиции", 14);
			put("Пресса", 7);
			put("Фото", 11);
		}
	};

	/**
	 * The values must match the ids in categoryNames, because each URL is attached by an UPDATE on
	 * _id. A URL whose id has no name row updates nothing.
	 */
	public static LinkedHashMap<String, Integer> categoryUrls = new LinkedHashMap<String, Integer>() {
		{
			put("http://newsru.co.il/allnews/", 0);
			put("http://newsru.co.il/israel/", 2);
			put("http://newsru.co.il/mideast/", 3);
			put("http://newsru.co.il/world/", 1);
			put("http://newsru.co.il/finance/", 4);
			put("http://newsru.co.il/science_hitech/", 15);
			put("http://newsru.co.il/health/", 10);
			put("http://newsru.co.il/community/", 13);
			put("http://newsru.co.il/rest/", 6);
			put("http://newsru.co.il/sport/", 5);
			put("http://newsru.co.il/jtradition/", 14);
			put("http://newsru.co.il/press/", 7);
			put("http://newsru.co.il/photo/", 11);
		}
	};

	NewsDatabaseHelper(Context context) {
		// Raising this version number triggers onUpgrade, which discards all stored data.
		super(context, "news.db", null, 37);
	}

	/**
	 * Creates the articles, cats and config tables with their indexes, fills
	 * the categories and inserts the single config row.
	 * 
	 * The config table keeps the last id and the Dollar and Euro rates.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// table articles
		db.execSQL("CREATE TABLE articles (_id INTEGER PRIMARY KEY ,"
				+ " Date LONG DEFAULT CURRENT_TIMESTAMP, " + "Title TEXT, "
				+ "Image TEXT, " + "Full TEXT, " + "CatID INTEGER, "
				+ "PubDate TEXT, " + "Readed INTEGER DEFAULT 0,"
				+ "Summary TEXT, " + "Url TEXT, "
				+ "isHot INTEGER DEFAULT 0,"
				+ "NewsTS VARCHAR NOT NULL  DEFAULT '',"
				+ "ImageBigPage TEXT, " + "ImageAuthor TEXT, "
				+ "OrigID INTEGER DEFAULT 0," + "ProvID INTEGER DEFAULT 0) ");
		db.execSQL("CREATE INDEX catid_ndx ON articles (CatID)");
		db.execSQL("CREATE INDEX date_ndx ON articles (Date)");
		db.execSQL("CREATE INDEX readed_ndx ON articles (Readed)");
		db.execSQL("CREATE INDEX newsts_ndx ON articles (NewsTS)");
		// table cats
		db.execSQL("CREATE TABLE cats (_id INTEGER, "
				+ "CatName TEXT, "
				+ "CatUrl TEXT PRIMARY KEY, "
				+ "CatPrior INTEGER NOT NULL DEFAULT '0', "
				+ "CatCnt INTEGER NOT NULL DEFAULT '0', "
				+ "CatNew INTEGER NOT NULL DEFAULT '0' ) ");
		db.execSQL("CREATE INDEX name_ndx ON cats (CatName)");
		// Only _id and CatName are set here, so CatUrl stays empty until the next loop and
		// CatPrior, CatCnt and CatNew take their default of 0.
		for (String key : categoryNames.keySet()) {
			db.execSQL("INSERT INTO cats (_id, CatName) VALUES ('"
					+ String.valueOf(categoryNames.get(key)) + "',  '" + key
					+ "')");
		}
		for (String key : categoryUrls.keySet()) {
			db.execSQL("UPDATE cats SET CatUrl ='" + key + "' WHERE _id = "
					+ String.valueOf(categoryUrls.get(key)) + ";");
		}
		// table config
		db.execSQL("CREATE  TABLE config (_id INTEGER PRIMARY KEY  NOT NULL ,"
				+ " lastid INTEGER NOT NULL,"
				+ " dollar VARCHAR NOT NULL  DEFAULT '_',"
				+ " euro VARCHAR NOT NULL  DEFAULT '_',"
				+ " lastts VARCHAR NOT NULL  DEFAULT '' )");
		// The single config row starts with lastid 0, both rates '_' and lastts empty.
		db.execSQL("INSERT INTO config (lastid) VALUES('0')");
	}

	/**
	 * Recreates all tables and resets the stored categories.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The tables are dropped whatever oldVersion is, so stored articles and read flags are
		// lost on any upgrade.
		db.execSQL("DROP TABLE IF EXISTS articles");
		db.execSQL("DROP TABLE IF EXISTS cats");
		db.execSQL("DROP TABLE IF EXISTS config");
		this.onCreate(db);
		// Failures here are swallowed, so the rebuilt database is still returned to the caller.
		try {
			// current categories restore
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(App.getAppContext());
			SharedPreferences.Editor editor = preferences.edit();
			// Writing null removes the key, so the following getCategories finds no stored set and
			// returns the default_cats array. The net effect is a reset to the default categories.
			editor.putStringSet("categories", null);
			editor.apply();
			editor.putStringSet("categories", Settings.getCategories());
			editor.apply();
		} catch (Exception e) {
			// preferences are left as they are
		}
	}
}
