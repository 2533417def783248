/*
 * Maps KeyValuePair objects to rows of the download table: the key is the URL and the value is the
 * local path. The two conversion methods are inverse mappings, and getCreateSql gives the schema.
 */
package com.solsabex.framework.download.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.DataBaseHelper;

/**
 * The framework's table of downloads: one row per URL with the local file path.
 */
public class DownloadTable extends BaseTable<KeyValuePair> {

    public static final String TABLE_NAME = "download";
    public static final String URL = "url";
    public static final String PATH = "path";

    public DownloadTable(DataBaseHelper helper) {
        super(TABLE_NAME, helper);
    }

    @Override
    public ContentValues toContentValues(KeyValuePair pair) {
        ContentValues values = new ContentValues();
        // The pair's key is stored as the URL and its value as the path; fromCursor reads them
        // back in the same roles.
        values.put(URL, pair.getKey());
        values.put(PATH, pair.getValue());
        return values;
    }

    @Override
    public KeyValuePair fromCursor(Cursor cursor) {
        return new KeyValuePair(getValue(cursor, URL, String.class), getValue(cursor, PATH, String.class));
    }

    @Override
    public String getCreateSql() {
        // UNIQUE on url keeps one path per URL. IF NOT EXISTS makes the statement harmless on an
        // existing database.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + URL + " TEXT UNIQUE, " + PATH + " TEXT)";
    }
}
