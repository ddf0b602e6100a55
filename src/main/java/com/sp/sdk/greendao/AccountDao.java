/*
 * Maps Account objects to rows of the ACCOUNT table for greenDAO. Properties give each field's
 * ordinal and column name, and createTable and dropTable build or remove the table. On writes, the
 * bindValues overloads copy the getters into statement parameters 1 to 5. On reads, readEntity and
 * readKey take the same five columns from a cursor starting at a given offset. After an insert,
 * updateKeyAfterInsert puts the new row id into the entity, which hasKey and getKey then report.
 */
package com.sp.sdk.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sp.sdk.entity.Account;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO 生成式 DAO: 表 "ACCOUNT".
 */
public class AccountDao extends AbstractDao<Account, Long> {

    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal matches the column position used in createTable, bindValues (ordinal + 1)
         * and readEntity (offset + ordinal), so all of them must change together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property GameId = new Property(3, int.class, "gameId", false, "GAME_ID");
        public final static Property LoginTime = new Property(4, long.class, "loginTime", false, "LOGIN_TIME");
    }

    public AccountDao(DaoConfig config) {
        super(config);
    }

    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the call does nothing when the table already exists; with false,
        // it fails in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // USERNAME is UNIQUE, and GAME_ID and LOGIN_TIME are NOT NULL, because their fields are
        // primitives that always have a value.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USERNAME\" TEXT UNIQUE ," + // 1: username
                "\"PASSWORD\" TEXT," + // 2: password
                "\"GAME_ID\" INTEGER NOT NULL ," + // 3: gameId
                "\"LOGIN_TIME\" INTEGER NOT NULL );"); // 4: loginTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent fails, while true makes the call a
        // no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Account entity) {
        // Clearing first means a reused statement does not keep a value from the previous entity
        // when this entity has null there.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so SQLite sees NULL and assigns a new AUTOINCREMENT row id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }

        // A null password is left unbound and stored as NULL, since that column has no NOT NULL
        // constraint.
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
        // The primitive fields are always bound, so the NOT NULL columns always get a value, 0 if
        // never set.
        stmt.bindLong(4, entity.getGameId());
        stmt.bindLong(5, entity.getLoginTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Account entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
        stmt.bindLong(4, entity.getGameId());
        stmt.bindLong(5, entity.getLoginTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, so with offset 0 it is column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Account readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, so with offset 0 columns 0 to 4
        // are read. Only the nullable columns are checked for NULL.
        Account entity = new Account( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
                cursor.getInt(offset + 3), // gameId
                cursor.getLong(offset + 4) // loginTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        // Refreshes an existing Account in place with the same column mapping as the constructor
        // path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGameId(cursor.getInt(offset + 3));
        entity.setLoginTime(cursor.getLong(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(Account entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so a saved Account has a non-null id
        // and hasKey becomes true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Account entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Account entity) {
        // Unlike getKey, this dereferences entity, so it needs a non-null argument.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that Account rows may be updated in place.
        return true;
    }
}
