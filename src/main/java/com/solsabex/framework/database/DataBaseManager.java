/*
 * Holds one current DataBaseHelper in a shared instance created on first use; BaseTable falls back
 * to it when constructed without a helper.
 */
package com.solsabex.framework.database;

public class DataBaseManager {

	public static DataBaseManager instance;
	private DataBaseHelper helper;

	private  DataBaseManager() {

	}

	public static DataBaseManager getInstance() {
		if (instance == null) {
			instance = new DataBaseManager();
		}
		return instance;
	}

	public <T extends BaseTable<?>> T getTable(Class<T> clazz) {
		// Requires setHelper to have been called first; with no helper this throws
		// NullPointerException.
		return this.helper.getTable(clazz);
	}

	public void setHelper(DataBaseHelper helper) {
		// 关闭之前的 helper
		if (this.helper != null) {
			// Closing first releases the old database before the new helper takes over.
			this.helper.close();
		}
		this.helper = helper;
	}

	public DataBaseHelper getHelper() {
		return helper;
	}
}
