/*
 * Generic access to one named table whose rows map to T. Subclasses supply the CREATE statement,
 * the mapping from T to ContentValues and from a cursor row back to T, and an optional upgrade
 * step. The shared query, insert, update and delete methods fetch the database on every call, log
 * any exception through LogUtil instead of throwing, and signal failure through the return value.
 */
package com.solsabex.framework.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.solsabex.framework.clientlog.LogUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class BaseTable<T> implements BaseColumns {
	
	private DataBaseHelper helper;
	private String tableName;
	
	/**
	 * helper may be null; getDatabase then falls back to whichever helper DataBaseManager
	 * currently holds.
	 */
	public BaseTable(String tableName, DataBaseHelper helper) {
		super();
		this.tableName = tableName;
		this.helper = helper;
	}

	public abstract ContentValues toContentValues(T t);
	
	public abstract T fromCursor(Cursor cursor);
	
	public abstract String getCreateSql();
	
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// override to upgrade the table
	}
	
	/**
	 * Returns null when no database is available; on an exception the rows read before it are
	 * returned. A null query selects every row, and null columns return all columns.
	 */
	public List<T> query(String query, String[] selectionArgs, String sortOrder) {
		List<T> result = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getDatabase();
			if (db == null) {
				return null;
			}
			result = new ArrayList<T>();
			cursor = db.query(this.getTableName(), null, query, selectionArgs, null, null, sortOrder);
			while(cursor.moveToNext()) {
				result.add(this.fromCursor(cursor));
			}
		} catch (Exception e) {
			LogUtil.logThrowable(this.getTableName(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	public long insert(T t) {
		// SQLiteDatabase.insert also returns -1 on failure, so -1 is the single failure value;
		// otherwise it is the new row id.
		long result = -1;
		try {
			SQLiteDatabase db = this.getDatabase();
			if (db == null) {
				return result;
			}
			ContentValues values = this.toContentValues(t);
			result = db.insert(this.getTableName(), null, values);
		} catch (Exception e) {
			LogUtil.logThrowable(this.getTableName(), e);
		}
		return result;
	}

	public int update(T t, String query, String[] selectionArgs) {
		// -1 separates failure from a successful update that matched 0 rows.
		int result = -1;
		try {
			SQLiteDatabase db = this.getDatabase();
			if (db == null) {
				return result;
			}
			ContentValues values = this.toContentValues(t);
			result = db.update(this.getTableName(), values, query, selectionArgs);
		} catch (Exception e) {
			LogUtil.logThrowable(this.getTableName(), e);
		}
		return result;
	}
	
	public int delete(String query, String[] selectionArgs) {
		int result = -1;
		try {
			SQLiteDatabase db = this.getDatabase();
			if (db == null) {
				return result;
			}
			result = db.delete(this.getTableName(), query, selectionArgs);
		} catch (Exception e) {
			LogUtil.logThrowable(this.getTableName(), e);
		}
		return result;
		
	}
	
	/**
	 * May return null, both when no helper is available and when the helper fails to open the
	 * database.
	 */
	public SQLiteDatabase getDatabase() {
		if (this.helper != null) {
			return this.helper.getDatabase();
		} else {
			DataBaseHelper helper = DataBaseManager.getInstance().getHelper();
			if (helper == null) {
				return null;
			}
			return helper.getDatabase();
		}
	}

	public String getTableName() {
		return tableName;
	}
	
	/**
	 * Picks the conversion by comparing class names; the method's own T hides the class's T. When
	 * the column is missing, String gives null, numbers give zero and java.sql.Date gives the
	 * current time; an unlisted type returns null. Example: getValue(cursor, "size", Long.class)
	 * with no "size" column returns 0L.
	 */
	@SuppressLint("UseValueOf")
	public <T> T getValue(Cursor cursor, String column, Class<T> type) {
		T retValue = null;
		int pos = cursor.getColumnIndex(column);
		if (String.class.getName().equals(type.getName())) {
			retValue = pos >= 0 ? (T)cursor.getString(pos) : null;
		} else if (Integer.class.getName().equals(type.getName())) {
			retValue =  pos >= 0 ? (T)(new Integer(cursor.getInt(pos))) : (T)(new Integer(0));
		} else if (Long.class.getName().equals(type.getName())) {
			retValue = pos>= 0 ? (T)(new Long(cursor.getLong(pos))) : (T)(new Long(0));
		} else if (Float.class.getName().equals(type.getName())) {
			retValue = pos >= 0 ? (T)(new Float(cursor.getFloat(pos))) : (T)(new Float(0.0f));
		} else if (Double.class.getName().equals(type.getName())) {
			retValue = pos >= 0 ? (T)(new Double(cursor.getDouble(pos))) : (T)(new Double(0.0));
		} else if (Date.class.getName().equals(type.getName())) {
			retValue = pos >= 0 ? (T)(new Date(cursor.getLong(pos))) : (T)(new Date(System.currentTimeMillis()));
		}
		
		return retValue;
	}

	/**
	 * Skips a null database and logs SQL errors instead of throwing, so upgrade steps can run
	 * several statements without aborting.
	 */
	public void execSql(SQLiteDatabase db, String sql) {
		if (db == null) {
			return;
		}
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.logThrowable(this.getTableName(), e);
		}
	}
	
	public void drop(SQLiteDatabase db) {
		// Without IF EXISTS, dropping a missing table fails; execSql only logs that.
		String dropSql = "DROP TABLE " + this.getTableName() + ";";
		this.execSql(db, dropSql);
	}
}
