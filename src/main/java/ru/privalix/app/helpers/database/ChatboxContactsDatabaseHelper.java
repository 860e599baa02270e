/*
 * Maps ChatboxContact models to rows of the chatbox_contacts SQLite table, reaching the database
 * through the shared DatabaseHelper instance. Reads run a query, turn each cursor row into a model
 * with processRow, and then give every loaded contact with a positive contact id its user from
 * UsersDatabaseHelper and its last message from ChatboxMessagesDatabaseHelper. Writes go the other
 * way: getData builds a column map, DatabaseHelper.save replaces the row by id, and the attached
 * user and last message are saved through their own helpers. The fields list fixes the column
 * order that processRow reads by index.
 */
package ru.privalix.app.helpers.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.ChatboxContact;
import ru.privalix.app.models.ChatboxMessage;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class ChatboxContactsDatabaseHelper {

    /**
     * onCreate and onUpgrage spell the table name out themselves, so a rename here must be
     * repeated there.
     */
    private static final String TABLE = "chatbox_contacts";

    public static final ChatboxContactsDatabaseHelper INSTANCE = new ChatboxContactsDatabaseHelper();

    /**
     * Used both as the query projection and, through indexOf, as the cursor column index in
     * processRow, so position i in this list is column i of every cursor. A new column must also
     * be added to onCreate.
     */
    private static final ArrayList<String> fields = new ArrayList<>(CollectionsKt.listOf(
        "id", "contact_id", "count_new", "updated"
    ));

    private ChatboxContactsDatabaseHelper() {
    }

    /**
     * Returns false when there is no database helper, and also when the table was already empty,
     * because DatabaseHelper.clear counts deleted rows.
     */
    public static boolean clear() {
        final DatabaseHelper instance = DatabaseHelper.Companion.getInstance();
        return instance != null && instance.clear(TABLE);
    }

    /**
     * Deletes by primary key and reports true only if a row was removed.
     */
    public static boolean delete(final int id) {
        final DatabaseHelper instance = DatabaseHelper.Companion.getInstance();
        return instance != null && instance.delete(TABLE, "id", id);
    }

    /**
     * Returns every contact, most recently updated first, or an empty list when no database is
     * available.
     */
    public static ArrayList<ChatboxContact> get() {
        final SQLiteOpenHelper instance = DatabaseHelper.Companion.getInstance();
        final SQLiteDatabase db = instance != null ? instance.getReadableDatabase() : null;
        final Cursor cursor = db != null ?
            db.query(TABLE, fields.toArray(new String[0]), null, null, null, null, "updated DESC") :
            null;
        final ArrayList<ChatboxContact> result = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        final ChatboxContact item = processRow(cursor);
                        // Rows that processRow could not parse (null) or whose id is missing or
                        // not positive are dropped.
                        if (item != null && item.getId() != null && item.getId() > 0) {
                            result.add(item);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                // The finally block closes the cursor even if moving through it throws.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        // Enrichment runs after the cursor is closed and costs two further lookups per contact, so
        // 50 contacts mean 100 extra queries.
        for (final ChatboxContact item : result) {
            if (item.getContactId() != null && item.getContactId() > 0) {
                item.setContact(UsersDatabaseHelper.getById(item.getContactId()));
                final List<ChatboxMessage> lastMessage = ChatboxMessagesDatabaseHelper.get(item.getContactId(), 1);
                // The first element of the list returned for this contact becomes the last
                // message, and a null or empty list leaves it unset.
                if (lastMessage != null && !lastMessage.isEmpty()) {
                    item.setLastMessage(lastMessage.get(0));
                }
            }
        }
        return result;
    }

    /**
     * Returns the first row with this contact_id, or null when there is no row, no database, or
     * the row fails to parse. Unlike get, the row's own id is not checked for being positive.
     */
    public static ChatboxContact getByContactId(final int contactId) {
        final SQLiteOpenHelper instance = DatabaseHelper.Companion.getInstance();
        final SQLiteDatabase db = instance != null ? instance.getReadableDatabase() : null;
        final Cursor cursor = db != null ? db.query(
            TABLE,
            fields.toArray(new String[0]),
            "contact_id=?",
            new String[]{String.valueOf(contactId)},
            null,
            null,
            null,
            "1"
        ) : null;
        ChatboxContact result = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = processRow(cursor);
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        if (result != null && result.getContactId() != null && result.getContactId() > 0) {
            result.setContact(UsersDatabaseHelper.getById(result.getContactId()));
            final List<ChatboxMessage> lastMessage = ChatboxMessagesDatabaseHelper.get(result.getContactId(), 1);
            if (lastMessage != null && !lastMessage.isEmpty()) {
                result.setLastMessage(lastMessage.get(0));
            }
        }
        return result;
    }

    /**
     * Same lookup and enrichment as getByContactId, but matching on the primary key id.
     */
    public static ChatboxContact getById(final int id) {
        final SQLiteOpenHelper instance = DatabaseHelper.Companion.getInstance();
        final SQLiteDatabase db = instance != null ? instance.getReadableDatabase() : null;
        final Cursor cursor = db != null ? db.query(
            TABLE,
            fields.toArray(new String[0]),
            "id=?",
            new String[]{String.valueOf(id)},
            null,
            null,
            null,
            "1"
        ) : null;
        ChatboxContact result = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = processRow(cursor);
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        if (result != null && result.getContactId() != null && result.getContactId() > 0) {
            result.setContact(UsersDatabaseHelper.getById(result.getContactId()));
            final List<ChatboxMessage> lastMessage = ChatboxMessagesDatabaseHelper.get(result.getContactId(), 1);
            if (lastMessage != null && !lastMessage.isEmpty()) {
                result.setLastMessage(lastMessage.get(0));
            }
        }
        return result;
    }

    /**
     * Builds the column map without id, leaving out null fields. Because save writes with REPLACE,
     * a column left out here is stored as NULL rather than kept from the old row.
     */
    private static Map<String, Object> getData(final ChatboxContact item) {
        final Map<String, Object> data = new LinkedHashMap<>();
        if (item.getContactId() != null) {
            data.put("contact_id", item.getContactId());
        }
        if (item.getCountNew() != null) {
            data.put("count_new", item.getCountNew());
        }
        final CharSequence updated = Utils.formatDate(item.getUpdated(), "yyyy-MM-dd HH:mm:ss", true);
        // An empty formatted string means no updated value is written.
        if (updated.length() > 0) {
            data.put("updated", updated);
        }
        return data;
    }

    /**
     * id is the primary key, which is what REPLACE in DatabaseHelper.save matches on. The column
     * names must match the fields list.
     */
    public static void onCreate(final SQLiteDatabase db) {
        db.execSQL(
            "CREATE TABLE chatbox_contacts " +
                "(" +
                "id INTEGER," +
                "contact_id INTEGER," +
                "count_new INTEGER," +
                "updated TEXT," +
                "PRIMARY KEY(\"id\")" +
                ");"
        );
    }

    /**
     * Drops and recreates the table, so every stored contact is lost on any schema upgrade.
     */
    public static void onUpgrage(final SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS 'chatbox_contacts'");
        onCreate(db);
    }

    /**
     * id and contact_id are read as ints, while count_new is read as a string. Any exception
     * yields null, which callers treat as a missing or skipped row.
     */
    private static ChatboxContact processRow(final Cursor cursor) {
        try {
            // the "updated" column is handed to the model under the "date_update" key
            return new ChatboxContact().load(
                MapsKt.linkedMapOf(
                    new Pair<>("id", cursor.getInt(fields.indexOf("id"))),
                    new Pair<>("contact_id", cursor.getInt(fields.indexOf("contact_id"))),
                    new Pair<>("count_new", cursor.getString(fields.indexOf("count_new"))),
                    new Pair<>("date_update", cursor.getString(fields.indexOf("updated")))
                )
            );
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * Saves each contact in array order, one write per element.
     */
    public static void save(final ChatboxContact[] contacts) {
        for (final ChatboxContact item : contacts) {
            save(item);
        }
    }

    /**
     * Does nothing unless the id is positive. The attached user and last message are still saved
     * when the contact row itself was not written because the column map was empty or there was no
     * database helper.
     */
    public static void save(final ChatboxContact item) {
        if (item.getId() != null && item.getId() > 0) {
            final Map<String, Object> data = getData(item);
            if (!data.isEmpty()) {
                final DatabaseHelper instance = DatabaseHelper.Companion.getInstance();
                if (instance != null) {
                    final Map<String, Object> values = new LinkedHashMap<>(data);
                    // id is added last, giving the key order contact_id, count_new, updated, id.
                    values.putAll(MapsKt.linkedMapOf(new Pair<>("id", item.getId())));
                    instance.save(TABLE, values);
                }
            }
            if (item.getContact() != null && item.getContact().getId() != null && item.getContact().getId() > 0) {
                UsersDatabaseHelper.save(item.getContact());
            }
            if (item.getLastMessage() != null && item.getLastMessage().getId() != null) {
                // Looks up the stored copy of the message. If there is none, or it is not marked
                // read, the incoming message is forced to unread. If the stored copy is read, the
                // incoming read flag is kept as given.
                final ChatboxMessage message = ChatboxMessagesDatabaseHelper.getById(item.getLastMessage().getId());
                if (message == null || !Boolean.TRUE.equals(message.isRead())) {
                    item.getLastMessage().setRead(false);
                }
                ChatboxMessagesDatabaseHelper.save(item.getLastMessage(), true);
            }
        }
    }

    /**
     * Returns the shared list itself, so changing it alters both the query projection and the
     * column indexes used by processRow.
     */
    public final ArrayList<String> getFields() {
        return fields;
    }

}
