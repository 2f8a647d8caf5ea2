/*
 * Groups a database with a cursor that starts null and a title that starts empty.
 */
package app.ads;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class QueryHolder {

    SQLiteDatabase database;
    Cursor cursor = null;
    String title = "";

    public QueryHolder(SQLiteDatabase database) {
        this.database = database;
    }
}
