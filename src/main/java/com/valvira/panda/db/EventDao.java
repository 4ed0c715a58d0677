/*
 * Stores Event rows through the DAO from the shared DbHelper. save queues an insert-or-update on a
 * background task, while get10 and del run on the caller's thread.
 */
package com.valvira.panda.db;

import android.content.Context;

import com.valvira.panda.rx.RxAsync;
import com.valvira.panda.rx.RxAsyncBackgroundCallback;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

public class EventDao {
	// ORMLite 操作DB封装类
	private RuntimeExceptionDao<Event, String> runtimeDao = null;
	private DbHelper helper;

	public EventDao(Context ctx) {
		helper = DbHelper.getHelper(ctx);
		runtimeDao = helper.getRuntimeExceptionDao(Event.class);
	}

	public void save(final Event event) {
		RxAsync.runBackground(new RxAsyncBackgroundCallback() {
			@Override
			public void doInBackground() {
				runtimeDao.createOrUpdate(event);
			}
		});
	}

	public List<Event> get10(){
		try {
			// With no orderBy, this returns at most ten rows in whatever order SQLite yields them;
			// on SQLException the method returns null instead of a list.
			return runtimeDao.queryBuilder().limit(10L).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void del(List<Event> events){
		runtimeDao.delete(events);
	}
}
