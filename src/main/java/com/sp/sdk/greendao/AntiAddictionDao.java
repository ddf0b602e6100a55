/*
 * Maps AntiAddiction objects to rows of the ANTI_ADDICTION table for greenDAO. Properties give
 * each field's ordinal and column. createTable and dropTable manage the table, bindValues writes
 * parameters 1 to 3, and readEntity reads the three columns from a cursor offset. After an insert,
 * updateKeyAfterInsert stores the new row id in the entity.
 */
package com.sp.sdk.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sp.sdk.entity.AntiAddiction;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO 生成式 DAO: 表 "ANTI_ADDICTION".
 */
public class AntiAddictionDao extends AbstractDao<AntiAddiction, Long> {

    public static final String TABLENAME = "ANTI_ADDICTION";

    /**
     * Properties of entity AntiAddiction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 match the column order in createTable, the bind position (ordinal + 1)
         * and the read position (offset + ordinal).
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property PlayTime = new Property(2, long.class, "playTime", false, "PLAY_TIME");
    }

    public AntiAddictionDao(DaoConfig config) {
        super(config);
    }

    public AntiAddictionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the call does nothing when the table already exists; with false,
        // it fails in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // USERNAME is UNIQUE, so a user has one row, and PLAY_TIME is NOT NULL to match its
        // primitive long field.
        db.execSQL("CREATE TABLE " + constraint + "\"ANTI_ADDICTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USERNAME\" TEXT UNIQUE ," + // 1: username
                "\"PLAY_TIME\" INTEGER NOT NULL );"); // 2: playTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ANTI_ADDICTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AntiAddiction entity) {
        // Clearing first stops a reused statement from keeping the previous entity's id or
        // username when this one has null.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so SQLite assigns a new AUTOINCREMENT row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
        // The play time is always bound, so the NOT NULL column gets 0 when nothing was recorded.
        stmt.bindLong(3, entity.getPlayTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AntiAddiction entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
        stmt.bindLong(3, entity.getPlayTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AntiAddiction readEntity(Cursor cursor, int offset) {
        // With offset 0, columns 0 to 2 are read. Id and username may be NULL, while play time is
        // read directly.
        AntiAddiction entity = new AntiAddiction( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
                cursor.getLong(offset + 2) // playTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AntiAddiction entity, int offset) {
        // Refreshes an existing entity in place with the same column mapping as the constructor
        // path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPlayTime(cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(AntiAddiction entity, long rowId) {
        // Stores the assigned row id so later saves update this row instead of inserting another.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AntiAddiction entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AntiAddiction entity) {
        // This dereferences entity, so unlike getKey it needs a non-null argument.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
