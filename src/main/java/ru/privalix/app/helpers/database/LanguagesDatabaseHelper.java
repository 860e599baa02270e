/*
 * Stores Language records in the SQLite table languages, keyed by integer id with a secondary
 * index on code, using the shared DatabaseHelper instance. Reads query the columns in the order of
 * the fields list. Each row goes to processRow, which builds a Language from a map of column
 * values and yields null if any read fails. save only writes languages whose id is above zero, and
 * get drops rows whose id is missing or not positive. When getInstance returns null, reads give an
 * empty list or null and writes do nothing.
 */
package ru.privalix.app.helpers.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.privalix.app.models.Language;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class LanguagesDatabaseHelper {
    private static final String TABLE = "languages";
    public static final LanguagesDatabaseHelper INSTANCE = new LanguagesDatabaseHelper();
    /**
     * processRow reads each column by its index in this list, which matches the projection built
     * from the same list.
     */
    private final static ArrayList<String> fields = new ArrayList<>(CollectionsKt.listOf("id", "code", "name", "status", "is_default"));
    private LanguagesDatabaseHelper() { }

    public static boolean delete(int id) {
        DatabaseHelper dbHelper = DatabaseHelper.Companion.getInstance();
        return dbHelper != null && dbHelper.delete(TABLE, "id", id);
    }

    public static ArrayList<Language> get() {

        DatabaseHelper dbHelper = DatabaseHelper.Companion.getInstance();
        SQLiteDatabase db ;
        Cursor cur = dbHelper != null && (db = dbHelper.getReadableDatabase()) != null ? db.query(
                TABLE,
                fields.toArray(new String[0]),
                null, null, null, null, null
        ) : null;

        ArrayList<Language> languages = new ArrayList<>();

        if(cur != null){
            try { if(cur.moveToFirst()){
                Language row;
                do{
                   // Intrinsics.compare returns 1 only when the id is greater than 0. A row with
                   // id 0 or -3 is therefore left out, as is a row that processRow could not
                   // parse.
                   if((row = processRow(cur)) != null && row.getId() != null && Intrinsics.compare(row.getId(), 0) == 1)
                       languages.add(row);
                } while (cur.moveToNext());
            }} finally { if(!cur.isClosed()) cur.close(); }
        }

        return languages;
    }

    /**
     * Returns the first match only (limit "1"). Returns null when none exists, no database is
     * available or the row cannot be parsed.
     */
    public static Language getByCode(@NonNull String code) {
        DatabaseHelper dbHelper = DatabaseHelper.Companion.getInstance();
        SQLiteDatabase db;
        Cursor cur = dbHelper != null && (db = dbHelper.getReadableDatabase()) != null ? db.query(
                TABLE,
                fields.toArray(new String[0]),
                "code=?", new String[]{code}, null, null, null, "1"
        ) : null;

        Language language = null;

        if(cur != null){
            try { if(cur.moveToFirst()){
                language = processRow(cur);
            }} finally { if(!cur.isClosed()) cur.close(); }
        }

        return language;
    }

    /**
     * The id is bound as its decimal string, so 7 becomes "7"; unlike get, the result is not
     * filtered by a positive id.
     */
    public static Language getById(int id) {
        DatabaseHelper dbHelper = DatabaseHelper.Companion.getInstance();
        SQLiteDatabase db;
        Cursor cur = dbHelper != null && (db = dbHelper.getReadableDatabase()) != null ? db.query(
                TABLE,
                fields.toArray(new String[0]),
                "id=?", new String[]{String.valueOf(id)}, null, null, null, "1"
        ) : null;

        Language language = null;

        if(cur != null){
            try { if(cur.moveToFirst()){
                language = processRow(cur);
            }} finally { if(!cur.isClosed()) cur.close(); }
        }

        return language;
    }

    @NonNull
    private static Map<String, Object> getData(@NonNull Language language){
        Map<String, Object> data = new LinkedHashMap<>();
        if(language.getId() != null) data.put("id", language.getId());
        if(language.getCode() != null) data.put("code", language.getCode());
        if(language.getName() != null) data.put("name", language.getName());
        if(language.getStatus() != null) data.put("status", language.getStatus());
        if(language.isDefault() != null) data.put("is_default", language.isDefault());
        return data;
    }

    public static void onCreate(@NonNull SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" +
            "id INTEGER," +
            "code TEXT," +
            "name TEXT," +
            "status INTEGER," +
            "is_default INTEGER," +
            "PRIMARY KEY(\"id\")" +
        ");");
        // The index is named code. SQLite drops it along with the table in onUpgrage, so this
        // statement can run again without a name clash.
        db.execSQL("CREATE INDEX code ON " + TABLE + "(code);");
    }

    public static void onUpgrage(@NonNull SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE + "'");
        onCreate(db);
    }

    @Nullable
    private static Language processRow(@NonNull Cursor cur){
        Language language = null;

        try {

            // Keys passed to load match the column names. Any exception from the cursor or from
            // load is swallowed, and null is returned instead.
            language = new Language().load(MapsKt.mapOf(
                new Pair<>("id", cur.getInt(fields.indexOf("id"))),
                new Pair<>("code", cur.getString(fields.indexOf("code"))),
                new Pair<>("name", cur.getString(fields.indexOf("name"))),
                new Pair<>("status", cur.getInt(fields.indexOf("status"))),
                new Pair<>("is_default", cur.getInt(fields.indexOf("is_default")))
            ));

        } catch (Exception e){ }

        return language;
    }

    public static void save(@NonNull Language language) {
        DatabaseHelper dbHelper;
        Map<String, Object> data;

        // Requires a positive id. getData runs only after that check passes, and an empty map
        // stops the write.
        if(language.getId() != null && Intrinsics.compare(language.getId(), 0) == 1
        && !(data = getData(language)).isEmpty()){
            if((dbHelper = DatabaseHelper.Companion.getInstance()) != null){
                Map<String, Object> values = new LinkedHashMap<>(data);
                // Puts id again after the copy. The key already exists, so LinkedHashMap keeps its
                // first position and only the value is set.
                values.putAll(MapsKt.mapOf(
                    new Pair<>("id", language.getId())
                ));
                dbHelper.save(TABLE, values);
            }
        }
    }

    public static boolean delete(@NonNull String code) {
        DatabaseHelper dbHelper = DatabaseHelper.Companion.getInstance();
        // Unlike delete(int), this matches rows by code through a bound where clause.
        return dbHelper != null && dbHelper.delete(TABLE, "code=?", new String[]{code});
    }

    public static boolean clear(){
        DatabaseHelper dbHelper = DatabaseHelper.Companion.getInstance();
        // Returns false when no helper exists; otherwise returns the result of
        // DatabaseHelper.clear for this table.
        return dbHelper != null && dbHelper.clear(TABLE);
    }

    public final ArrayList<String> getFields() {
        return fields;
    }

}
