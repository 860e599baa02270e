/*
 * Owns the single SQLite database app.db and gives the table helpers generic clear, delete,
 * insert, replace-style save and update operations that turn map values into ContentValues.
 * Creation and upgrade fan out to each table helper's onCreate and onUpgrage, so every table is
 * dropped and recreated on any version change. Besides the framework's own version handling,
 * checkVersion reads a version string from the settings table and runs onUpgrade by hand when it
 * is below 4. The instance is created lazily by Companion.getInstance with the application context
 * from ApplicationHelper.
 */
package ru.privalix.app.helpers.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;

import ru.privalix.app.helpers.ApplicationHelper;


public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Assigned only in Companion.getInstance, which creates it on first use.
     */
    private static DatabaseHelper instance                   = null;

    private static final String   DATABASE_NAME              = "app.db";

    /**
     * Raising this triggers the framework onUpgrade. checkVersion compares against the literal 4,
     * so both must change together.
     */
    private static final int      DATABASE_VERSION           = 4;

    public static final Companion Companion = new Companion();

    /**
     * The context comes from ApplicationHelper and is null when that helper has no instance.
     */
    public DatabaseHelper() {
        super(
            ApplicationHelper.Companion.getInstance() != null ? ApplicationHelper.Companion.getInstance().getApplicationContext() : null,
            DATABASE_NAME,
            null,
            DATABASE_VERSION
        );
    }

    /**
     * True only when at least one row was deleted, so an already empty table gives false.
     */
    public final boolean clear(final String table) {
        final SQLiteDatabase db = this.getWritableDatabase();
        return db != null && db.delete(table, null, null) > 0;
    }

    /**
     * fieldGid is concatenated into the WHERE clause and only the value is bound, so fieldGid must
     * be a column name supplied by code.
     */
    public final boolean delete(final String table, final String fieldGid, final Object fieldValue) {
        final SQLiteDatabase db = this.getWritableDatabase();
        return db != null && db.delete(
            table,
            fieldGid + "=?",
            new String[]{fieldValue.toString()}
        ) > 0;
    }

    /**
     * Values of other types, including null, are skipped without notice. SQLiteDatabase.insert
     * returns -1 on failure, so the result is false then.
     */
    public final boolean insert(final String table, final Map<String, ? extends Object> data) {
        final ContentValues cv = new ContentValues();
        for (final Map.Entry<String, ? extends Object> row : data.entrySet()) {
            final String key = row.getKey();
            final Object val = row.getValue();
            if (val instanceof String) {
                cv.put(key, (String) val);
            } else if (val instanceof Integer) {
                cv.put(key, (Integer) val);
            } else if (val instanceof Long) {
                cv.put(key, (Long) val);
            } else if (val instanceof Boolean) {
                cv.put(key, (Boolean) val);
            } else if (val instanceof Float) {
                cv.put(key, (Float) val);
            } else if (val instanceof Double) {
                cv.put(key, (Double) val);
            } else if (val instanceof byte[]) {
                cv.put(key, (byte[]) val);
            } else if (val instanceof Byte) {
                cv.put(key, (Byte) val);
            } else if (val instanceof Short) {
                cv.put(key, (Short) val);
            }
        }
        final SQLiteDatabase db = this.getWritableDatabase();
        return db != null && db.insert(table, null, cv) > 0L;
    }

    /**
     * Each table helper creates its own table.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        ChatboxContactsDatabaseHelper.onCreate(db);
        ChatboxMessagesDatabaseHelper.onCreate(db);
        ChatboxAttachmentsDatabaseHelper.onCreate(db);
        LanguagePagesDatabaseHelper.onCreate(db);
        LanguagesDatabaseHelper.onCreate(db);
        SettingsDatabaseHelper.onCreate(db);
        UsersDatabaseHelper.onCreate(db);
    }

    /**
     * oldVersion and newVersion are ignored: every table is dropped and recreated, so all data is
     * lost. The version is then stored in settings so checkVersion will not run the upgrade again.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        ChatboxContactsDatabaseHelper.onUpgrage(db);
        ChatboxMessagesDatabaseHelper.onUpgrage(db);
        ChatboxAttachmentsDatabaseHelper.onUpgrage(db);
        LanguagePagesDatabaseHelper.onUpgrage(db);
        LanguagesDatabaseHelper.onUpgrage(db);
        SettingsDatabaseHelper.onUpgrage(db);
        UsersDatabaseHelper.onUpgrage(db);
        SettingsDatabaseHelper.save("database_version", String.valueOf(DATABASE_VERSION));
    }

    /**
     * replace deletes any row with the same primary key and inserts the new one. Failure is not
     * reported to the caller.
     */
    public final void save(final String table, final Map<String, ? extends Object> data) {
        final ContentValues cv = new ContentValues();
        for (final Map.Entry<String, ? extends Object> row : data.entrySet()) {
            final String key = row.getKey();
            final Object val = row.getValue();
            if (val instanceof String) {
                cv.put(key, (String) val);
            } else if (val instanceof Integer) {
                cv.put(key, (Integer) val);
            } else if (val instanceof Long) {
                cv.put(key, (Long) val);
            } else if (val instanceof Boolean) {
                cv.put(key, (Boolean) val);
            } else if (val instanceof Float) {
                cv.put(key, (Float) val);
            } else if (val instanceof Double) {
                cv.put(key, (Double) val);
            } else if (val instanceof byte[]) {
                cv.put(key, (byte[]) val);
            } else if (val instanceof Byte) {
                cv.put(key, (Byte) val);
            } else if (val instanceof Short) {
                cv.put(key, (Short) val);
            }
        }
        final SQLiteDatabase db = this.getWritableDatabase();
        if (null != db) {
            db.replace(
                table,
                null,
                cv
            );
        }
    }

    /**
     * Every value is stored as its toString text. True only when at least one row changed.
     */
    public final boolean update(final String table, final Map<String, ? extends Object> data, final String fieldGid, final Object fieldValue) {
        final ContentValues cv = new ContentValues();
        for (final Map.Entry<String, ? extends Object> row : data.entrySet()) {
            cv.put(row.getKey(), row.getValue().toString());
        }
        final SQLiteDatabase db = this.getWritableDatabase();
        return db != null && db.update(
            table,
            cv,
            fieldGid + "=?",
            new String[]{fieldValue.toString()}
        ) > 0;
    }

    /**
     * The version record is saved again after the settings table is emptied. Without it,
     * checkVersion would read null, treat the version as 0 and drop every table.
     */
    public final void clear() {
        ChatboxContactsDatabaseHelper.clear();
        ChatboxMessagesDatabaseHelper.clear();
        ChatboxAttachmentsDatabaseHelper.clear();
        LanguagePagesDatabaseHelper.clear();
        LanguagesDatabaseHelper.clear();
        SettingsDatabaseHelper.clear();
        UsersDatabaseHelper.clear();
        SettingsDatabaseHelper.save("database_version", String.valueOf(DATABASE_VERSION));
    }

    /**
     * The lock actually held while creating the instance is the Companion's, taken by
     * Companion.getInstance.
     */
    public static final synchronized DatabaseHelper getInstance() {
        return Companion.getInstance();
    }

    public static void checkVersion() {
        Companion.checkVersion();
    }

    public static final class Companion {

        private Companion() {
        }

        public static void getInstance$annotations() {
        }

        // recreates the tables when the stored schema version is older than the current one
        public void checkVersion() {
            final String dbVersion = SettingsDatabaseHelper.getByGid("database_version");
            // A missing setting counts as 0, so the upgrade runs, while a stored "4" skips it. A
            // non-numeric stored value makes Integer.parseInt throw NumberFormatException.
            final int currentVersion = dbVersion != null ? Integer.parseInt(dbVersion) : 0;
            if (4 > currentVersion) {
                final DatabaseHelper instance = getInstance();
                if (instance != null) {
                    final SQLiteOpenHelper db = getInstance();
                    final SQLiteDatabase writeableDb = db == null ? null : db.getWritableDatabase();
                    if (writeableDb == null) {
                        return;
                    }
                    // currentVersion is passed as oldVersion, but onUpgrade ignores it and
                    // rebuilds every table.
                    instance.onUpgrade(writeableDb, currentVersion, DATABASE_VERSION);
                }
            }
        }

        /**
         * Synchronized so that concurrent first calls still create only one instance.
         */
        public synchronized DatabaseHelper getInstance() {
            if (instance == null) {
                instance = new DatabaseHelper();
            }

            return instance;
        }

    }

}
