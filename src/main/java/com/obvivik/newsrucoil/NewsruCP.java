/*
 * Exposes the articles, cats and config tables of the app's SQLite database through a content
 * provider. Each URI path maps to a fixed integer code, and query, update, delete and bulkInsert
 * each switch on that code. Articles arrive in batches through bulkInsert, which also raises the
 * per-category counters in cats and the highest stored id in config. The increment and decrement
 * paths adjust both the article's category row and row _id 0, which holds totals across
 * categories, while update on myquery/3 recomputes every counter from articles. Write paths notify
 * the category and article list URIs from Settings.
 */
package com.obvivik.newsrucoil;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsruCP extends ContentProvider {
    String logTag = "NewsruCP";
    NewsDatabaseHelper dbHelper;
    private final String tag = "NEWSRUCP";
    /**
     * Shared handle that query, update and delete reassign on every call; bulkInsert and
     * incrementCategoryCounts use locals instead.
     */
    SQLiteDatabase db;
    // Constants to identify the requested operation
    private static final int URI_CATLISTS = 1;
    private static final int URI_CATLISTS_ID = 2;
    private static final int URI_ARTLISTS = 3;
    private static final int URI_ARTLISTS_ID = 4;
    private static final int URI_MYQUERY_ID = 5;
    private static final int URI_LASTID_ID = 6;
    private static final int URI_ALLITEM = 7;
    private static final int URI_ALLITEM_ID = 8;
    private static final int URI_FULLART_ID = 9;
    private static final int URI_CONFIG = 10;
    private static final int URI_ARTLISTS_URL = 11;
    private static final UriMatcher uriMatcher;

    static {
        // Paths live under the authority com.obvivik.providers.Newsru, and '#' matches one numeric
        // segment, so catlist/5 gives URI_CATLISTS_ID while catlist/abc gives NO_MATCH, which each
        // method's default branch rejects.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.obvivik.providers.Newsru", "catlist", URI_CATLISTS);
        uriMatcher.addURI("com.obvivik.providers.Newsru", "catlist/#", URI_CATLISTS_ID);
        uriMatcher.addURI("com.obvivik.providers.Newsru", "artlist", URI_ARTLISTS);
        uriMatcher.addURI("com.obvivik.providers.Newsru", "artlist/#", URI_ARTLISTS_ID);
        uriMatcher.addURI("com.obvivik.providers.Newsru", "myquery/#", URI_MYQUERY_ID);
        uriMatcher.addURI("com.obvivik.providers.Newsru", "lastid/#", URI_LASTID_ID);
        uriMatcher.addURI("com.obvivik.providers.Newsru", "allitem", URI_ALLITEM);
        uriMatcher.addURI("com.obvivik.providers.Newsru", "allitem/#", URI_ALLITEM_ID);
        // Two numeric segments; delete reads getPathSegments().get(1), and since index 0 is
        // "fullart", fullart/12/34 deletes article 12.
        uriMatcher.addURI("com.obvivik.providers.Newsru", "fullart/#/#", URI_FULLART_ID);
        uriMatcher.addURI("com.obvivik.providers.Newsru", "config", URI_CONFIG);
        uriMatcher.addURI("com.obvivik.providers.Newsru", "artlisturl", URI_ARTLISTS_URL);
    }

    /**
     * Joins the category ids selected in Settings, unquoted, into a filter on the given column.
     * Categories 1, 5 and 7 with column CatID give "WHERE CatID IN (1,5,7)". With none selected it
     * returns an empty string, so the caller's query covers every row.
     */
    private static String buildInClause(String columnName) {
        StringBuilder inClause = new StringBuilder();
        for (String category : Settings.getCategories()) {
            if (inClause.length() > 0) inClause.append(',');
            inClause.append(category);
        }
        if (inClause.length() == 0) return "";
        return String.format("WHERE %s IN (%s)", columnName, inClause.toString());
    }

    /**
     * Adds one to both the total and the unread counter of the article's category and of row _id
     * 0. The helper hands back its cached open database, so inside bulkInsert these updates join
     * the open transaction and roll back with it.
     */
    private void incrementCategoryCounts(String catId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("UPDATE cats SET CatCnt = CatCnt + 1, CatNew = CatNew + 1 WHERE _id = " + catId);
        db.execSQL("UPDATE cats SET CatCnt = CatCnt + 1, CatNew = CatNew + 1 WHERE _id = 0");
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] bulk) {
        SQLiteDatabase db;
        int count = 0;
        try {
            int match = uriMatcher.match(uri);
            db = dbHelper.getWritableDatabase();
            switch (match) {
                case URI_ALLITEM: {
                    try {
                        // If anything throws before setTransactionSuccessful, endTransaction rolls
                        // back every insert and counter change of this batch, and none is counted.
                        db.beginTransaction();
                        for (ContentValues cv : bulk) {
                            long id = db.insert("articles", null, cv);
                            Log.d(tag, "ID is " + cv.get("_id"));
                            String catId = cv.getAsString("CatID");
                            // insert returns -1 on failure, so only stored rows are counted and
                            // raise their category's counts.
                            if (id > 0) {
                                incrementCategoryCounts(catId);
                                count++;
                            }
                            // Runs for every row, stored or not, and the WHERE keeps lastid from
                            // going down, so after ids 40, 41 and -1 it stays 41.
                            db.execSQL("UPDATE config SET lastid = " + id + " WHERE lastid < " + id);
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception ex) {
                        Log.e(tag, ex.toString());
                        count = 0;
                    } finally {
                        db.endTransaction();
                    }
                }
                break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            // Both lists are notified after the allitem branch, even when count was reset to 0 by
            // a rollback.
            getContext().getContentResolver().notifyChange(Settings.catListUri, null);
            getContext().getContentResolver().notifyChange(Settings.artListUri, null);
        } catch (Exception ex) {
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        Log.d(logTag, "delete, " + uri.toString());
        int cnt = 0;
        db = dbHelper.getWritableDatabase();
        int item = uriMatcher.match(uri);
        switch (item) {
            case URI_ALLITEM_ID: {
                String rawid = uri.getLastPathSegment();
                // The '#' pattern admits only digits, but a number past int range still makes
                // parseInt throw.
                int iid = Integer.parseInt(rawid);
                String sql;
                // N = 0 wipes every article and first resets config.lastid to 0, as a separate
                // statement outside any transaction.
                if (iid == 0) {
                    sql = "UPDATE config SET lastid=0";
                    db.execSQL(sql);
                    sql = "DELETE FROM articles";
                } else {
                    // Otherwise N is an age in days. The long literal makes the product a long, so
                    // N = 30 gives 2,592,000,000 ms without int overflow, and rows older than now
                    // minus that are removed.
                    Date currentDate = new Date(System.currentTimeMillis() - iid * 86400000L);
                    // The cutoff is formatted in the default time zone and compared as text, which
                    // orders by time only when the Date column uses this same layout.
                    @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String reportDate = df.format(currentDate);
                    sql = "DELETE FROM articles WHERE Date < '" + reportDate + "'";
                }
                db.execSQL(sql);
                getContext().getContentResolver().notifyChange(Settings.catListUri, null);
                getContext().getContentResolver().notifyChange(Settings.artListUri, null);
            }
            break;
            case URI_FULLART_ID:
                // The caller's where is discarded and replaced by an _id match on the first number
                // of the path.
                String id = uri.getPathSegments().get(1);
                Log.d(logTag, "URI_ARTLISTS_ID, " + id);
                where = "_id = " + id;
                db = dbHelper.getWritableDatabase();
                cnt = db.delete("articles", where, whereArgs);
                getContext().getContentResolver().notifyChange(Settings.catListUri, null);
                getContext().getContentResolver().notifyChange(Settings.artListUri, null);
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        return cnt;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new NewsDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cc = null;
        Log.d(logTag, "query, " + uri.toString());
        db = dbHelper.getWritableDatabase();
        String sql;
        switch (uriMatcher.match(uri)) {
            case URI_CATLISTS:
                // Lists only the categories selected in Settings, or every row of cats when none
                // is selected.
                sql = String.format("SELECT * FROM cats %s", buildInClause("_id"));
                cc = db.rawQuery(sql, null);
                break;
            case URI_CATLISTS_ID:
                String rawid = uri.getLastPathSegment();
                sql = "SELECT * FROM cats WHERE _id ='" + rawid + "'";
                cc = db.rawQuery(sql, null);
                break;
            case URI_ARTLISTS_ID:
                String id = uri.getLastPathSegment();
                // LEFT JOIN keeps the article even when its CatID has no row in cats, and the
                // cursor carries both tables' columns.
                sql = "SELECT * FROM articles LEFT JOIN cats ON cats._id = articles.CatID WHERE articles._id = '" + id + "' ";
                cc = db.rawQuery(sql, null);
                break;
            case URI_ARTLISTS_URL:
                // Caller-built lookup on articles with a limit of one row.
                return db.query("articles", projection, selection, selectionArgs, null, null, sortOrder, "1");
            case URI_ARTLISTS:
                String prefix = "";
                // With read-move-down on, lower Readed values sort first and _id orders within
                // each group.
                if (Settings.isReadMoveDown()) prefix = "Readed ASC, ";
                sql = "SELECT _id, CatID, Title, Image, PubDate, Readed, Summary, OrigID FROM articles ";
                // The selection parameter is the category to get articles for
                // Use all selected categories if it is zero
                String[] artArgs = null;
                // selection must not be null here or contentEquals throws. For example, selection
                // "5" with read-move-down on and ascending off gives "... WHERE CatID=? ORDER BY
                // Readed ASC, _id DESC" with the argument "5".
                if (selection.contentEquals("0")) {
                    sql += buildInClause("CatID");
                } else {
                    sql += "WHERE CatID=?";
                    artArgs = new String[]{selection};
                }
                sql += " ORDER BY " + prefix + "_id ";
                if (Settings.isAscendingOrder()) {
                    sql += "ASC";
                } else {
                    sql += "DESC";
                }
                cc = db.rawQuery(sql, artArgs);
                break;
            case URI_ALLITEM:
                cc = db.query("articles", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case URI_LASTID_ID:
                // Returns lastid from every config row; the number in the URI is not read.
                sql = "SELECT lastid FROM config ";
                db = dbHelper.getWritableDatabase();
                cc = db.rawQuery(sql, null);
                return cc;
            case URI_MYQUERY_ID:
                // The number after myquery picks the action: 1 for the next article, 2 for the
                // previous one, 4 for the newest NewsTS, and any other value for a one-row query
                // from the caller's arguments.
                int myid = Integer.parseInt(uri.getLastPathSegment());
                switch (myid) {
                    case 1: {
                        // projection needs at least two entries here, or the indexing throws.
                        String selidx = projection[0];
                        String ssel = projection[1];
                        // projection[0] is the current item id
                        // projection[1] is the current category
                        // if it's 0 - the next item is taken from any category
                        String[] args;
                        // "Next" is the smallest _id above the current one, so current 17 with ids
                        // 15, 18 and 20 gives 18; at the last article the cursor is empty.
                        if (ssel.equals("0")) {
                            sql = "SELECT articles._id FROM articles WHERE " +
                                    " articles._id > ?" +
                                    "  ORDER BY _id  ASC LIMIT 1";
                            args = new String[]{selidx};
                        } else {
                            sql = "SELECT articles._id FROM articles WHERE CatID = ?" +
                                    " AND articles._id > ?" +
                                    "  ORDER BY _id  ASC LIMIT 1";
                            args = new String[]{ssel, selidx};
                        }
                        db = dbHelper.getWritableDatabase();
                        cc = db.rawQuery(sql, args);
                    }
                    return cc;
                    case 2: {
                        String selidx = projection[0];
                        String ssel = projection[1];
                        String[] args;
                        // Mirrors case 1 with the largest _id below the current one, so current 17
                        // with ids 15 and 18 gives 15, and the cursor is empty at the first
                        // article.
                        if (ssel.equals("0")) {
                            sql = "SELECT articles._id FROM articles WHERE" +
                                    " articles._id < ?" +
                                    "  ORDER BY _id  DESC LIMIT 1";
                            args = new String[]{selidx};
                        } else {
                            sql = "SELECT articles._id FROM articles WHERE CatID = ?" +
                                    " AND articles._id < ?" +
                                    "  ORDER BY _id  DESC LIMIT 1";
                            args = new String[]{ssel, selidx};
                        }
                        db = dbHelper.getWritableDatabase();
                        cc = db.rawQuery(sql, args);
                    }
                    return cc;
                    case 4: {
                        // Always one row, holding the highest NewsTS, or NULL when articles is
                        // empty.
                        sql = "SELECT MAX(NewsTS) FROM articles ";
                        db = dbHelper.getWritableDatabase();
                        cc = db.rawQuery(sql, null);
                    }
                    return cc;
                    default:
                        return db.query("articles", projection, selection, selectionArgs, null, null, sortOrder, "1");
                }
            case URI_CONFIG: {
                cc = db.query("config", projection, selection, selectionArgs, null, null, sortOrder); // no limit
            }
            break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        cc.setNotificationUri(getContext().getContentResolver(), uri);
        return cc;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        Log.d(logTag, "update, " + uri.toString());
        int cnt = 0;
        String sql;
        switch (uriMatcher.match(uri)) {
            case URI_ARTLISTS: {
                Log.d(logTag, "URI_ARTLISTS");
                db = dbHelper.getWritableDatabase();
                // A null where updates every article row.
                cnt = db.update("articles", values, where, whereArgs);
            }
            break;
            case URI_CATLISTS_ID: {
                String id = uri.getLastPathSegment();
                Log.d(logTag, "URI_CATLISTS_ID, " + id);
                // Here CatNew acts as a signal: 1 means one article of this category was just
                // read, so the unread counters of this row and of row _id 0 each drop by one.
                // values must hold CatNew, since a missing key unboxes null and throws.
                int curRead = values.getAsInteger("CatNew");
                if (curRead == 1) {
                    db = dbHelper.getWritableDatabase();
                    sql = "UPDATE cats SET CatNew = CatNew - 1 WHERE _id= " + id;
                    db.execSQL(sql);
                    sql = "UPDATE cats SET CatNew = CatNew - 1 WHERE _id=0";
                    db.execSQL(sql);
                    getContext().getContentResolver().notifyChange(Settings.catListUri, null);
                    getContext().getContentResolver().notifyChange(Settings.artListUri, null);
                    return 1;
                } else {
                    // Any other CatNew value is written as given, through a normal update of this
                    // category's row.
                    if (TextUtils.isEmpty(where)) {
                        where = "_id = " + id;
                    } else {
                        where += " AND _id = " + id;
                    }
                }
                db = dbHelper.getWritableDatabase();
                cnt = db.update("cats", values, where, whereArgs);
            }
            break;
            case URI_ARTLISTS_ID: {
                String id = uri.getLastPathSegment();
                Log.d(logTag, "URI_ARTLISTS_ID, " + id);
                if (TextUtils.isEmpty(where)) {
                    where = "_id = " + id;
                } else {
                    where += " AND _id = " + id;
                }
                db = dbHelper.getWritableDatabase();
                cnt = db.update("articles", values, where, whereArgs);
            }
            break;
            case URI_ALLITEM_ID: {
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(where)) {
                    where = "_id = " + id;
                } else {
                    where += " AND _id = " + id;
                }
                Log.d(logTag, "URI_ARTLISTS_ID, " + id);
                db = dbHelper.getWritableDatabase();
                cnt = db.update("articles", values, where, whereArgs);
            }
            break;
            case URI_CONFIG: {
                db = dbHelper.getWritableDatabase();
                cnt = db.update("config", values, where, whereArgs);
            }
            break;
            case URI_MYQUERY_ID:
                // Only action 3 is handled; any other number changes nothing and returns 0.
                int i = Integer.parseInt(uri.getLastPathSegment());
                switch (i) {
                    case 3: {
                        db = dbHelper.getWritableDatabase();
                        try {
                            db.beginTransaction();
                            // Per category, CatNew becomes the count of articles with Readed != 1
                            // and CatCnt the count of all its articles, so 5 articles with 2
                            // unread give 5 and 2. The category rows must be rebuilt before the
                            // last two statements sum rows with _id above 0 into row 0.
                            sql = "UPDATE cats SET CatNew = (SELECT COUNT(*) FROM articles WHERE CatID = cats._id  AND Readed != 1 )";
                            db.execSQL(sql);
                            sql = "UPDATE cats SET CatCnt = (SELECT COUNT(*) FROM articles WHERE CatID = cats._id)";
                            db.execSQL(sql);
                            sql = "UPDATE cats SET CatNew = (SELECT SUM(CatNew) FROM cats WHERE  _id > 0 ) WHERE _id = 0";
                            db.execSQL(sql);
                            sql = "UPDATE cats SET CatCnt = (SELECT SUM(CatCnt) FROM cats WHERE  _id > 0 ) WHERE _id = 0";
                            db.execSQL(sql);
                            db.setTransactionSuccessful();
                        } catch (Exception ex) {
                            // Recounting failed, the counters stay as they were
                        } finally {
                            db.endTransaction();
                        }
                        // Sent even when the recount rolled back.
                        getContext().getContentResolver().notifyChange(Settings.catListUri, null);
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        return cnt;
    }
}
