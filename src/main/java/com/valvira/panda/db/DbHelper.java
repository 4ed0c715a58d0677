/*
 * Opens the SQLite database that holds Event rows through ORMLite and creates that one table when
 * the file is first made. getHelper returns a single instance bound to the application context.
 * getRuntimeExceptionDao caches one DAO per entity class, so EventDao and any other caller share
 * the connection and DAO.
 */
package com.valvira.panda.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DbHelper extends
		OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "official2_panda.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Keyed by the entity class's simple name, so classes are distinguished only by that name.
	 */
	private Map<String, RuntimeExceptionDao> daos = new HashMap<String, RuntimeExceptionDao>();

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
						 ConnectionSource connectionSource) {
		try {
			// Only runs on first creation of the file; SQLException is rethrown unchecked since
			// onCreate cannot declare it.
			TableUtils.createTable(connectionSource, Event.class);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
						 ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	// 单例获取该Helper
	private static DbHelper instance;

	public static synchronized DbHelper getHelper(Context context) {
		// The application context is kept so the singleton holds no Activity; only the first
		// call's context is used.
		context = context.getApplicationContext();
		if (instance == null) {
			synchronized (DbHelper.class) {
				if (instance == null)
					instance = new DbHelper(context);
			}
		}

		return instance;
	}

	/**
	 * Returns the cached DAO if present, else builds one through ORMLite and stores it, so every
	 * call for a class gets the same object; synchronized so concurrent first calls store only
	 * one.
	 */
	@Override
	public synchronized RuntimeExceptionDao getRuntimeExceptionDao(Class clazz) {
		RuntimeExceptionDao dao = null;
		String className = clazz.getSimpleName();

		if (daos.containsKey(className)) {
			dao = daos.get(className);
		}
		if (dao == null) {
			dao = super.getRuntimeExceptionDao(clazz);
			daos.put(className, dao);
		}
		return dao;
	}

	/**
	 * 关闭数据库
	 */
	@Override
	public void close() {
		super.close();

		for (String key : daos.keySet()) {
			RuntimeExceptionDao dao = daos.get(key);
		}

	}
}
