/*
 * Lazily creates one Db holding a single EventDao built from the application context; release
 * drops the instance so the next get builds a fresh one.
 */
package com.valvira.panda.db;

import android.content.Context;

public class Db {

	private static Db dbm;

	public static Db get(Context context) {
		if (dbm == null) {
			dbm = new Db(context.getApplicationContext());
		}
		return dbm;
	}

	EventDao eventDao;

	private Db(Context appContext) {
		eventDao = new EventDao(appContext);
	}

	public EventDao getEventDao() {
		return eventDao;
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
