package base.file.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download manager's state of each downloaded URL (3: download finished).
 */
public final class AdStateStore extends SQLiteOpenHelper {
    public AdStateStore(Context ctx) {
        super(ctx, "addownload.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is the primary key, so each URL has one state row.
        db.execSQL("CREATE TABLE download (url TEXT PRIMARY KEY, state INTEGER)");
    }

    /**
     * Only version 1 exists; a higher version would leave the table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 0 when the URL was never downloaded.
     */
    public int getState(String url) {
        Cursor c = getReadableDatabase().rawQuery("SELECT state FROM download WHERE url=?",
                new String[] { url });
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
            // Closes the helper's database after every lookup, so each call opens it again.
            close();
        }
    }
}
