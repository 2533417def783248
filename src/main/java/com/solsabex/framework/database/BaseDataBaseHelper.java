/*
 * Extends DataBaseHelper so every app database also holds the framework's data-cache and download
 * tables, and migrates those built-in tables by a counter kept in AppPreferences, separate from
 * the SQLite schema version. The superclass constructor registers the tables first, then this
 * constructor compares the counter and, on a change, runs both built-in upgrades and then the
 * subclass's onMigrate inside one transaction.
 */
package com.solsabex.framework.database;

import android.content.Context;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.db.DataCacheTable;
import com.solsabex.framework.download.db.DownloadTable;
import com.solsabex.framework.utils.AppPreferences;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class BaseDataBaseHelper extends DataBaseHelper {

	/**
	 * Set only by the catch in migrateTables and read once by the constructor to decide whether to
	 * store the new counter.
	 */
	private boolean migrationFailed;

	public BaseDataBaseHelper(Context context, String name, int version,
			int baseTableVersion) {
		super(context, name, version);
		// The counter is stored in AppPreferences under BASE_TABLE_VERSION and defaults to 0. Any
		// difference, including a lower baseTableVersion, triggers migration. The new value is
		// stored only when migration does not fail, so a failed migration runs again next time.
		int oldVersion = AppPreferences.getInt("BASE_TABLE_VERSION", 0);
		if (oldVersion != baseTableVersion) {
			migrateTables(oldVersion, baseTableVersion);
			if (!migrationFailed) {
				AppPreferences.putInt("BASE_TABLE_VERSION", baseTableVersion);
			}
		}
	}
	
	private void migrateTables(int oldVersion, int newVersion) {
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			try {
				db.endTransaction();
			} catch (Exception e) {
			}
			return;
		}
		try {
			// One transaction covers both built-in tables and onMigrate: an exception in any of
			// them skips setTransactionSuccessful, so endTransaction rolls all of them back.
			db.beginTransaction();
			this.getTable(DataCacheTable.class).upgrade(db, oldVersion, newVersion);
			this.getTable(DownloadTable.class).upgrade(db, oldVersion, newVersion);
			this.onMigrate(oldVersion, newVersion);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			migrationFailed = true;
			LogUtil.logThrowable("", e);
		} finally {
			try {
				db.endTransaction();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public final void registerTables(DataBaseHelper helper) {
		// Runs from the DataBaseHelper constructor, before any subclass constructor body, so
		// registerCustomTables cannot rely on fields the subclass sets in its constructor or
		// initializers.
		this.registerTable(DataCacheTable.class, new DataCacheTable(helper));
		this.registerTable(DownloadTable.class , new DownloadTable(helper));
		this.registerCustomTables(helper);
	}
	
	/**
	 * Runs inside the migration transaction after the built-in tables; throwing here rolls back
	 * everything and leaves the stored counter unchanged.
	 */
	protected void onMigrate(int oldVersion, int newVersion) {
		
	}
	
	public abstract void registerCustomTables(DataBaseHelper helper);

}
