/*
 * Checks EventDao against the real DbHelper database under Robolectric: twelve events are saved,
 * get10 returns ten, deleting those ten leaves two, and the database file has the expected name.
 */
package com.valvira.panda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valvira.panda.db.Db;
import com.valvira.panda.db.DbHelper;
import com.valvira.panda.db.Event;
import com.valvira.panda.db.EventDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventDaoTest {
    @Test
    public void eventsAreSavedReadTenAtATimeAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EventDao dao = Db.get(app).getEventDao();
        for (int i = 0; i < 12; i++) {
            dao.save(new Event("event" + i));
        }
        // Polls the count while running the looper instead of reading it once, so the test does
        // not depend on the saves having finished when save returns.
        assertTrue(AppHost.idleUntil(() -> DbHelper.getHelper(app).getRuntimeExceptionDao(Event.class).countOf() == 12));
        List<Event> ten = dao.get10();
        assertEquals(10, ten.size());
        dao.del(ten);
        assertEquals(2, dao.get10().size());
        assertTrue(DbHelper.getHelper(app).getReadableDatabase().getPath().endsWith("/databases/official2_panda.db"));
    }
}
