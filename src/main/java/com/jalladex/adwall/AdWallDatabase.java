package com.jalladex.adwall;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad wall apps installed through the wall (state 4), one record per package and versionCode.
 */
public final class AdWallDatabase extends SQLiteOpenHelper {
    public AdWallDatabase(Context ctx) {
        super(ctx, "adwall.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE adwall (url TEXT, packagename TEXT, versioncode INTEGER, state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Asked only for a finished download (state 3): without a record the app is not installed
     * through the wall, so the download's 3 stands.
     */
    public int getState(String url) {
        Cursor c = getReadableDatabase().rawQuery("SELECT state FROM adwall WHERE url=?",
                new String[] { url });
        try {
            return c.moveToFirst() ? c.getInt(0) : 3;
        } finally {
            c.close();
            close();
        }
    }

    public List<DownloadItem> getItems(String pkg) {
        List<DownloadItem> items = new ArrayList<DownloadItem>();
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT url, versioncode, state FROM adwall WHERE packagename=?", new String[] { pkg });
        try {
            while (c.moveToNext()) {
                DownloadItem item = new DownloadItem();
                item.url = c.getString(0);
                item.packageName = pkg;
                item.versionCode = c.getInt(1);
                item.state = c.getInt(2);
                items.add(item);
            }
        } finally {
            c.close();
            close();
        }
        return items;
    }

    public void add(DownloadItem item) {
        ContentValues values = new ContentValues();
        values.put("url", item.url);
        values.put("packagename", item.packageName);
        values.put("versioncode", item.versionCode);
        values.put("state", item.state);
        getWritableDatabase().insert("adwall", null, values);
        close();
    }

    public void remove(String pkg, int versionCode) {
        getWritableDatabase().delete("adwall", "packagename=? AND versioncode=?",
                new String[] { pkg, String.valueOf(versionCode) });
        close();
    }
}
