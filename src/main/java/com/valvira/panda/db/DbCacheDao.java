/*
 * Wraps the DbCache DAO from the shared DatabaseHelper: save runs as a background task through
 * RxAsync, while get and remove run on the calling thread.
 */
package com.valvira.panda.db;

import android.content.Context;

import com.valvira.panda.rx.RxAsync;
import com.valvira.panda.rx.RxAsyncBackgroundCallback;
import com.j256.ormlite.dao.RuntimeExceptionDao;

public class DbCacheDao {
	// ORMLite 操作DB封装类
	private RuntimeExceptionDao<DbCache, String> runtimeDao = null;
	private DatabaseHelper helper;

	public DbCacheDao(Context ctx) {
		helper = DatabaseHelper.getHelper(ctx);
		runtimeDao = helper.getRuntimeExceptionDao(DbCache.class);
	}

	public void save(final DbCache cache) {
		RxAsync.runBackground(new RxAsyncBackgroundCallback() {
			@Override
			public void doInBackground() {
				// createOrUpdate inserts a new key or overwrites the row with the same id, so a
				// later save to one key replaces the earlier value.
				runtimeDao.createOrUpdate(cache);
			}
		});
	}

	public DbCache get(String key){
		return runtimeDao.queryForId(key);
	}

	public void remove(String key){
		runtimeDao.deleteById(key);
	}

}
