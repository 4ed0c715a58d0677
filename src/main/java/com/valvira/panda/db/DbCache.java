/*
 * ORMLite entity for the db_cache table: a row keyed by id that holds one content string, read
 * back through getContent.
 */
package com.valvira.panda.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One key and its content, kept in jslayer.db by DbCacheDao.
 */
@DatabaseTable(tableName = "db_cache")
public class DbCache {
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String content;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows.
     */
    public DbCache() {
    }

    public DbCache(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
