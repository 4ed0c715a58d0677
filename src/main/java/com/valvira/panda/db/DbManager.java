/*
 * Lazily builds one DbManager whose DbCacheDao uses the application context and hands that DAO
 * out; release clears the instance so the next get creates a new one.
 */
package com.valvira.panda.db;

import android.content.Context;

public class DbManager {

	private static DbManager dbm;

	public static DbManager get(Context context) {
		if (dbm == null) {
			dbm = new DbManager(context.getApplicationContext());
		}
		return dbm;
	}

	DbCacheDao dbCacheDao;

	private DbManager(Context appContext) {
		dbCacheDao = new DbCacheDao(appContext);
	}

	public DbCacheDao getCacheDao() {
		return dbCacheDao;
	}

	public static void release() {
		if (dbm != null){
			dbm.closeDb();
			dbm = null;
		}
	}
	
	private void closeDb() {
	}
}
