/*
 * Caches text values keyed by a string gid in the SQLite table lang_pages, using the shared
 * DatabaseHelper instance. Each static method fetches that instance itself. When getInstance
 * yields null, the method does nothing or returns an empty or zero result. getByGid writes back an
 * empty value for a gid it cannot find, so later reads get that stored empty string. onCreate or
 * onUpgrage must have built the table before any query runs.
 */
package ru.privalix.app.helpers.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class LanguagePagesDatabaseHelper {
    private static final String TABLE = "lang_pages";
    public static final LanguagePagesDatabaseHelper INSTANCE = new LanguagePagesDatabaseHelper();
    /**
     * Fixes the column order of each query projection; readers look up cursor positions with
     * indexOf on this same list, so the positions stay consistent with the projection.
     */
    private final static ArrayList<String> fields = new ArrayList<>(CollectionsKt.listOf("gid", "value"));
    private LanguagePagesDatabaseHelper() { }

    public static long delete(@NonNull String gid) {
        DatabaseHelper dbHelper = DatabaseHelper.Companion.getInstance();
        SQLiteDatabase db;
        // Returns the number of rows removed, at most one because gid is the primary key. Returns
        // 0 when there is no helper or no writable database.
        return dbHelper != null && (db = dbHelper.getWritableDatabase()) != null ? db.delete(TABLE, "gid=?", new String[]{gid}) : 0L;
    }

    public static Map<String, String> get() {
        DatabaseHelper dbHelper = DatabaseHelper.Companion.getInstance();
        SQLiteDatabase db ;
        // A null cursor stands for no database; the loop below is then skipped and an empty map is
        // returned.
        Cursor cur = dbHelper != null && (db = dbHelper.getReadableDatabase()) != null ? db.query(
                TABLE,
                fields.toArray(new String[0]),
                null, null, null, null, null
        ) : null;

        Map<String, String> items = new HashMap<>();

        if(cur != null){
            try { if(cur.moveToFirst()){
                do{
                    // Keys are unique because gid is the primary key, so no entry overwrites
                    // another.
                    items.put(
                            cur.getString(fields.indexOf("gid")),
                            cur.getString(fields.indexOf("value"))
                    );
                } while (cur.moveToNext());
            }} finally { if(!cur.isClosed()) cur.close(); }
        }

        return items;
    }

    public static String getByGid(@NonNull String gid) {
        DatabaseHelper dbHelper = DatabaseHelper.Companion.getInstance();
        SQLiteDatabase db;
        Cursor cur = dbHelper != null && (db = dbHelper.getReadableDatabase()) != null ? db.query(
                TABLE,
                fields.toArray(new String[0]),
                "gid=?", new String[]{gid}, null, null, null, "1"
        ) : null;

        String page = null;

        if(cur != null){
            try { if(cur.moveToFirst()){
                // Limit "1" means at most one row comes back, and only its value column is read.
                page = cur.getString(fields.indexOf("value"));

            }} finally { if(!cur.isClosed()) cur.close(); }
        }

        // an unknown page is stored as empty
        if(page == null){
            // save ignores an empty gid, so for "" nothing is stored and this write is attempted
            // again on every call.
            LanguagePagesDatabaseHelper.save(gid, "");
            page = "";
        }

        return page;
    }

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" +
                "gid TEXT NOT NULL," +
                "value TEXT NOT NULL," +
                "PRIMARY KEY(\"gid\")" +
        ");");
    }

    public static void onUpgrage(@NonNull SQLiteDatabase db) {
        // Dropping the table discards all cached values; onCreate then recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE + "'");
        onCreate(db);
    }

    public static void save(@NonNull String gid, @NonNull String value) {
        // An empty gid is rejected before the database is touched.
        if(gid.length() == 0) return;

        DatabaseHelper dbHelper;
        if((dbHelper = DatabaseHelper.Companion.getInstance()) != null){
            dbHelper.save(TABLE, MapsKt.mapOf(
                    new Pair<>("gid", gid),
                    new Pair<>("value", value)
            ));
        }
    }

    public static long clear(){
        long count = 0;
        try {
            DatabaseHelper dbHelper = DatabaseHelper.Companion.getInstance();
            SQLiteDatabase db;
            if(dbHelper != null && (db = dbHelper.getWritableDatabase()) != null){
                // A null where clause deletes every row, and count is the number removed. Any
                // exception leaves count at 0.
                count = db.delete(TABLE, null, null);
            }
        }catch (Exception e){ }
        return count;
    }

    public final ArrayList<String> getFields() {
        return fields;
    }

}
