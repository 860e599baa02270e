/*
 * Keeps string settings keyed by gid in the SQLite table settings, using the shared DatabaseHelper
 * instance. get loads all pairs into a map, getByGid reads one value and save writes one pair.
 * Each call fetches the helper itself. When getInstance gives null, calls return an empty map,
 * null or false, or write nothing. onCreate builds the table and onUpgrage rebuilds it empty.
 */
package ru.privalix.app.helpers.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class SettingsDatabaseHelper {
    private static final String TABLE = "settings";
    public static final SettingsDatabaseHelper INSTANCE = new SettingsDatabaseHelper();
    private final static ArrayList<String> fields = new ArrayList<>(CollectionsKt.listOf("gid", "value"));
    private SettingsDatabaseHelper() { }

    public static boolean delete(@NonNull String gid) {
        DatabaseHelper dbHelper = DatabaseHelper.Companion.getInstance();
        return dbHelper != null && dbHelper.delete(TABLE, "gid", gid);
    }

    /**
     * Cursor columns are read by their position in fields, which matches the projection built from
     * the same list.
     */
    public static Map<String, String> get() {

        DatabaseHelper dbHelper = DatabaseHelper.Companion.getInstance();
        SQLiteDatabase db ;
        Cursor cur = dbHelper != null && (db = dbHelper.getReadableDatabase()) != null ? db.query(
                TABLE,
                fields.toArray(new String[0]),
                null, null, null, null, null
        ) : null;

        Map<String, String> settings = new HashMap<>();

        if(cur != null){
            try { if(cur.moveToFirst()){
                do{
                    // gid is the primary key, so each setting yields one map entry.
                    settings.put(
                            cur.getString(fields.indexOf("gid")),
                            cur.getString(fields.indexOf("value"))
                    );
                } while (cur.moveToNext());
            }} finally { if(!cur.isClosed()) cur.close(); }
        }

        return settings;
    }

    @Nullable
    public static String getByGid(@NonNull String gid) {
        DatabaseHelper dbHelper = DatabaseHelper.Companion.getInstance();
        SQLiteDatabase db;
        Cursor cur = dbHelper != null && (db = dbHelper.getReadableDatabase()) != null ? db.query(
                TABLE,
                fields.toArray(new String[0]),
                "gid=?", new String[]{gid}, null, null, null, "1"
        ) : null;

        String setting = null;

        if(cur != null){
            try { if(cur.moveToFirst()){
                setting = cur.getString(fields.indexOf("value"));

            }} finally { if(!cur.isClosed()) cur.close(); }
        }

        return setting;
    }

    public static void onCreate(SQLiteDatabase db) {
        // These columns carry no NOT NULL constraint, unlike lang_pages; the gid primary key still
        // keeps one row per setting.
        db.execSQL("CREATE TABLE " + TABLE + " (" +
                "gid TEXT," +
                "value TEXT," +
                "PRIMARY KEY(\"gid\")" +
        ");");
    }

    public static void onUpgrage(@NonNull SQLiteDatabase db) {
        // Dropping the table discards every stored setting before it is recreated.
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE + "'");
        onCreate(db);
    }

    public static void save(@NonNull String gid, @NonNull String value) {
        // An empty gid is skipped, so save("", x) stores nothing.
        if(gid.length() > 0){
            DatabaseHelper dbHelper;
            if((dbHelper = DatabaseHelper.Companion.getInstance()) != null){
                dbHelper.save(TABLE, MapsKt.mapOf(
                        new Pair<>("gid", gid),
                        new Pair<>("value", value)
                ));
            }
        }
    }

    public static boolean clear(){
        DatabaseHelper dbHelper = DatabaseHelper.Companion.getInstance();
        return dbHelper != null && dbHelper.clear(TABLE);
    }

}
