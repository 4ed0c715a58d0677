package com.valvira.panda.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An event kept in the event store (DbHelper, EventDao) until it is sent and deleted.
 */
@DatabaseTable(tableName = "event")
public class Event {
    @DatabaseField(id = true)
    private String id;

    public Event() {
    }

    public Event(String id) {
        this.id = id;
    }
}
