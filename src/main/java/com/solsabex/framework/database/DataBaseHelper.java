/*
 * Base open helper over SQLCipher that keeps a registry of BaseTable instances keyed by their
 * class and opens the database with the key from FrameworkConfig. The constructor loads the
 * SQLCipher native libraries and calls the subclass's registerTables, so the registry is filled
 * before any open; onCreate runs each table's CREATE statement and onUpgrade passes the version
 * pair to every table. When opening with the key fails, getDatabase converts the existing file
 * through encryptDatabase and retries.
 */
package com.solsabex.framework.database;

import android.content.Context;
import android.text.TextUtils;

import com.solsabex.framework.config.FrameworkConfig;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class DataBaseHelper extends SQLiteOpenHelper {

	private final Context context;
	private final String name;
	/**
	 * A Hashtable, so null keys or tables are rejected, and registering the same class twice keeps
	 * only the last table.
	 */
	private Hashtable<Class<? extends BaseTable<?>>, BaseTable<?>> tables;
	private String key ;

	public DataBaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
		this.context = context;
		this.name = name;
		this.key = FrameworkConfig.getInstance().getKey();
		SQLiteDatabase.loadLibs(context);
		tables = new Hashtable<Class<? extends BaseTable<?>>, BaseTable<?>>();
		// Called from the constructor, so subclasses register tables before their own constructor
		// bodies have run.
		this.registerTables(this);
	}

	public void registerTable(Class<? extends BaseTable<?>> key, BaseTable<?> table) {
		tables.put(key, table);
	}

	/**
	 * Synchronized so two threads do not open or convert the file at the same time. Returns null
	 * when the conversion throws IOException; an exception from the second open is not caught and
	 * reaches the caller.
	 */
	public synchronized SQLiteDatabase getDatabase() {
		try {
			return super.getWritableDatabase(key);
		} catch (Exception e) {
			// 打开失败时先将原数据库加密再重试
			try {
				encryptDatabase(context,name,key);
				return super.getWritableDatabase(key);
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			}
		}
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		this.createTables(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		this.upgradeTables(db, oldVersion, newVersion);
	}

	public abstract void registerTables(DataBaseHelper helper);

	public Hashtable<Class<? extends BaseTable<?>>, BaseTable<?>> getTables() {
		return tables;
	}

	public <T extends BaseTable<?>> T getTable(Class<T> clazz) {
		return (T) this.getTables().get(clazz);
	}

	/**
	 * Hashtable key order is unspecified, so no CREATE statement may depend on another table
	 * having been created first; null or empty statements are skipped.
	 */
	private void createTables(SQLiteDatabase db) {
		Hashtable<Class<? extends BaseTable<?>>, BaseTable<?>> tables = this.tables;
		if (tables == null) {
			return;
		}
		Set<Class<? extends BaseTable<?>>> keys = tables.keySet();
		for (Class<? extends BaseTable<?>> key : keys) {
			BaseTable<?> table = tables.get(key);
			String sql = table.getCreateSql();
			if (!TextUtils.isEmpty(sql)) {
				db.execSQL(sql);
			}
		}
	}

	/**
	 * Passes the SQLite schema versions, not BaseDataBaseHelper's separate counter, to each table
	 * in unspecified order.
	 */
	public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
		Hashtable<Class<? extends BaseTable<?>>, BaseTable<?>> tables = this.tables;
		if (tables == null) {
			return;
		}
		Set<Class<? extends BaseTable<?>>> keys = tables.keySet();
		for (Class<? extends BaseTable<?>> key : keys) {
			BaseTable<?> table = tables.get(key);
			table.upgrade(db, oldVersion, newVersion);
		}
	}

	/**
	 * Does nothing when no file exists at the database path. Otherwise it exports the whole
	 * database into a temporary file in the cache directory that is attached under the given key,
	 * copies the schema version across, deletes the original and renames the temporary file into
	 * its place. If the export throws, the temporary file is deleted and the exception rethrown.
	 */
	public static void encryptDatabase(Context context,String name, String key) throws IOException {
		final File originalFile = context.getDatabasePath(name);
		if (originalFile.exists()) {
			//获得一个临时文件，用于存放加密后的数据库
			File newFile = File.createTempFile("sqlcipherutils", "tmp", context.getCacheDir());
			//获得原始数据库
			SQLiteDatabase database = null;
			int version;
			try {
				database = SQLiteDatabase.openDatabase(originalFile.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE);
				//设置加密密钥并将数据库内容全部导入到新的文件中
				database.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", newFile.getAbsolutePath(), key));
				database.rawExecSQL("SELECT sqlcipher_export('encrypted')");
				database.rawExecSQL("DETACH DATABASE encrypted;");
				//获取数据库版本号，用于兼容
				version = database.getVersion();
			} catch (RuntimeException e) {
				if (database != null) {
					database.close();
				}
				newFile.delete();
				throw e;
			}
			database.close();
			//替换数据库
			database = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(), key, null, SQLiteDatabase.OPEN_READWRITE);
			// Copying the version keeps SQLiteOpenHelper from treating the converted file as new
			// and running onCreate or onUpgrade on it.
			database.setVersion(version);
			database.close();
			//删除原始数据库并将加密的数据库拷贝到原数据库位置
			originalFile.delete();
			newFile.renameTo(originalFile);
		}
	}
}
