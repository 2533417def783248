/*
 * Configures the app's database helper with file marryu.db, schema version 1 and upgrade-from
 * version 0, passing all three values to BaseDataBaseHelper; registerCustomTables adds no tables
 * of its own.
 */
package com.sollenia.marriage.utils;

import android.content.Context;

import com.solsabex.framework.database.BaseDataBaseHelper;
import com.solsabex.framework.database.DataBaseHelper;

public class MarryUDataBase extends BaseDataBaseHelper {

    /**
     * the database name
     */
    private static final String DATABASE_NAME = "marryu.db";
    /**
     * init database version
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Database upgrade version
     */
    private static final int DATABASE_UPDATE_FROM_VERSION = 0;

    public MarryUDataBase(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION, DATABASE_UPDATE_FROM_VERSION);
    }


    @Override
    public void registerCustomTables(DataBaseHelper helper) {

    }
}
