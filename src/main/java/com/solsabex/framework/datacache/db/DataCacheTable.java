/*
 * Maps KeyValuePair objects to rows of the data_cache table: the pair's key goes to cache_key and
 * its value to cache_value. toContentValues and fromCursor are the two directions of that mapping,
 * and getCreateSql gives the schema BaseTable creates.
 */
package com.solsabex.framework.datacache.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.DataBaseHelper;

/**
 * The framework's table of cached replies: one row per cache key with the reply text.
 */
public class DataCacheTable extends BaseTable<KeyValuePair> {

    public static final String TABLE_NAME = "data_cache";
    public static final String KEY = "cache_key";
    public static final String VALUE = "cache_value";

    public DataCacheTable(DataBaseHelper helper) {
        super(TABLE_NAME, helper);
    }

    @Override
    public ContentValues toContentValues(KeyValuePair pair) {
        ContentValues values = new ContentValues();
        values.put(KEY, pair.getKey());
        values.put(VALUE, pair.getValue());
        return values;
    }

    @Override
    public KeyValuePair fromCursor(Cursor cursor) {
        // Both columns are read as String by name, so the column order in the cursor does not
        // matter.
        return new KeyValuePair(getValue(cursor, KEY, String.class), getValue(cursor, VALUE, String.class));
    }

    @Override
    public String getCreateSql() {
        // UNIQUE allows at most one row per cache key. IF NOT EXISTS lets this statement run again
        // on a database that already has the table.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY + " TEXT UNIQUE, " + VALUE + " TEXT)";
    }
}
