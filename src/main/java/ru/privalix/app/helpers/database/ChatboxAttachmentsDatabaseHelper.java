/*
 * Stores chat message attachments in the SQLite table "chatbox_attachments" and reads them back as
 * ChatboxMessageAttach objects. Writes flatten an attachment into a column map with getData and
 * pass it to DatabaseHelper.save. Reads query the columns in the order of the fields list, and
 * processRow rebuilds the nested map that ChatboxMessageAttach.load takes. Each call fetches the
 * database from DatabaseHelper.Companion.getInstance(); when that is null, reads return null and
 * deletes return false. onCreate and onUpgrage manage the schema, and an upgrade discards every
 * stored row.
 */
package ru.privalix.app.helpers.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.ChatboxMessageAttach;
import ru.privalix.app.models.Upload;

public final class ChatboxAttachmentsDatabaseHelper {
    private static final String TABLE = "chatbox_attachments";
    public static final ChatboxAttachmentsDatabaseHelper INSTANCE = new ChatboxAttachmentsDatabaseHelper();
    /**
     * Column projection for every query. processRow finds cursor positions with indexOf on this
     * list, so this order decides the indices, not the CREATE TABLE order. For example, mime_type
     * is at index 8 here but is the seventh column in the table. A new column must be added both
     * here and in onCreate.
     */
    private static final ArrayList<String> fields = new ArrayList<>(Arrays.asList("id", "message_id", "user_id",
            "contact_id", "type", "filename", "created", "url", "mime_type", "converting_status", "duration", "width",
            "height", "format_orig", "format_small", "format_middle", "format_big", "format_great", "format_hgreat",
            "format_vgreat", "format_grand"));

    /**
     * Returns the attachments of one message ordered by id ascending. It returns null when there
     * is no database, an empty list when no row matches, and skips rows that processRow cannot
     * convert.
     */
    public static final List<ChatboxMessageAttach> get(int messageId) {
        SQLiteOpenHelper instance = DatabaseHelper.Companion.getInstance();
        SQLiteDatabase readableDatabase;
        Cursor cursor;
        if (instance != null && (readableDatabase = instance.getReadableDatabase()) != null) {
            cursor = readableDatabase.query(TABLE, fields.toArray(new String[0]), "message_id=?",
                    new String[]{String.valueOf(messageId)}, null, null, "id ASC");
        } else {
            cursor = null;
        }
        if (cursor != null) {
            ArrayList<ChatboxMessageAttach> list = new ArrayList<>();
            try {
                if (cursor.moveToFirst()) {
                    do {
                        ChatboxMessageAttach attach = processRow(cursor);
                        if (attach != null) {
                            list.add(attach);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                // Runs on every path out of the loop, so the cursor is released even if reading a
                // row throws.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Returns the row with the given id, or null when there is no database or no match. Because id
     * is the primary key, at most one row can match.
     */
    public static final ChatboxMessageAttach getById(int id) {
        SQLiteOpenHelper instance = DatabaseHelper.Companion.getInstance();
        SQLiteDatabase readableDatabase;
        Cursor cursor;
        if (instance != null && (readableDatabase = instance.getReadableDatabase()) != null) {
            cursor = readableDatabase.query(TABLE, fields.toArray(new String[0]), "id=?",
                    new String[]{String.valueOf(id)}, null, null, null);
        } else {
            cursor = null;
        }
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Returning inside try still runs the finally block, so the cursor is closed
                    // before the caller gets the attachment.
                    return processRow(cursor);
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    private static final Map<String, Object> getData(ChatboxMessageAttach attach) {
        return getData(attach, false);
    }

    public static final void onCreate(SQLiteDatabase db) {
        // id is the primary key, which save relies on to identify a row. The created timestamp is
        // kept as formatted TEXT instead of a number.
        db.execSQL("CREATE TABLE chatbox_attachments (id INTEGER,message_id INTEGER,user_id INTEGER,contact_id INTEGER,type TEXT,filename TEXT,mime_type TEXT,created TEXT,url TEXT,converting_status TEXT,duration INTEGER,width INTEGER,height INTEGER,format_orig TEXT,format_small TEXT,format_middle TEXT,format_big TEXT,format_great TEXT,format_hgreat TEXT,format_vgreat TEXT,format_grand TEXT,PRIMARY KEY(\"id\"));");
    }

    public static final void onUpgrage(SQLiteDatabase db) {
        // Dropping and recreating the table throws away all cached attachments, so they must be
        // fetched again afterwards.
        db.execSQL("DROP TABLE IF EXISTS 'chatbox_attachments'");
        onCreate(db);
    }

    // Rebuilds the nested structure that ChatboxMessageAttach.load() expects from a table row.
    private static final ChatboxMessageAttach processRow(Cursor cursor) {
        // Any exception from a cursor read or from load makes this return null, and get then skips
        // that row. Column names are mapped back to the response shape: mime_type becomes "mime",
        // created becomes "date_added", url and converting_status go under "file", duration, width
        // and height go under "data_array", and the format_* paths go under "format" and its
        // "thumbs".
        try {
            ChatboxMessageAttach attach = new ChatboxMessageAttach();
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", cursor.getInt(fields.indexOf("id")));
            row.put("message_id", cursor.getInt(fields.indexOf("message_id")));
            row.put("user_id", cursor.getInt(fields.indexOf("user_id")));
            row.put("contact_id", cursor.getInt(fields.indexOf("contact_id")));
            row.put("type", cursor.getString(fields.indexOf("type")));
            row.put("filename", cursor.getString(fields.indexOf("filename")));
            row.put("mime", cursor.getString(fields.indexOf("mime_type")));
            row.put("date_added", cursor.getString(fields.indexOf("created")));

            Map<String, Object> file = new LinkedHashMap<>();
            file.put("file_url", cursor.getString(fields.indexOf("url")));
            file.put("status", cursor.getString(fields.indexOf("converting_status")));
            row.put("file", file);

            Map<String, Object> dataArray = new LinkedHashMap<>();
            dataArray.put("duration", cursor.getInt(fields.indexOf("duration")));
            Map<String, Object> size = new LinkedHashMap<>();
            size.put("width", cursor.getInt(fields.indexOf("width")));
            size.put("height", cursor.getInt(fields.indexOf("height")));
            dataArray.put("size", size);
            row.put("data_array", dataArray);

            Map<String, Object> format = new LinkedHashMap<>();
            format.put("file_url", cursor.getString(fields.indexOf("format_orig")));
            Map<String, Object> thumbs = new LinkedHashMap<>();
            thumbs.put("small", cursor.getString(fields.indexOf("format_small")));
            thumbs.put("middle", cursor.getString(fields.indexOf("format_middle")));
            thumbs.put("big", cursor.getString(fields.indexOf("format_big")));
            thumbs.put("great", cursor.getString(fields.indexOf("format_great")));
            thumbs.put("hgreat", cursor.getString(fields.indexOf("format_hgreat")));
            thumbs.put("vgreat", cursor.getString(fields.indexOf("format_vgreat")));
            thumbs.put("grand", cursor.getString(fields.indexOf("format_grand")));
            format.put("thumbs", thumbs);
            row.put("format", format);

            // The result of load is returned as it is.
            return attach.load(row);
        } catch (Exception e) {
            return null;
        }
    }

    public static final void save(ChatboxMessageAttach attachment) {
        Integer id = attachment.getId();
        // Attachments with a null or non-positive id are never stored. For example, an id of 0
        // makes save do nothing.
        if (id != null && id.intValue() > 0) {
            Map<String, Object> data = getData(attachment);
            if (!data.isEmpty()) {
                DatabaseHelper instance = DatabaseHelper.Companion.getInstance();
                if (instance != null) {
                    // getData already includes a positive id, so putting the id again here only
                    // sets the same value.
                    Map<String, Object> values = new LinkedHashMap<>(data);
                    values.put("id", attachment.getId());
                    instance.save(TABLE, values);
                }
            }
        }
    }

    /**
     * Builds the column map for a row, adding only non-null values, so a field that is null on the
     * attachment has no key in the map. When withoutId is true, or the id is not positive, the id
     * key is left out.
     */
    private static final Map<String, Object> getData(ChatboxMessageAttach attach, boolean withoutId) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (!withoutId) {
            Integer id = attach.getId();
            if (id != null && id.intValue() > 0) {
                map.put("id", id);
            }
        }

        if (attach.getMessageId() != null) {
            map.put("message_id", attach.getMessageId());
        }

        if (attach.getUserId() != null) {
            map.put("user_id", attach.getUserId());
        }

        if (attach.getContactId() != null) {
            map.put("contact_id", attach.getContactId());
        }

        if (attach.getType() != null) {
            map.put("type", attach.getType());
        }

        if (attach.getFilename() != null) {
            map.put("filename", attach.getFilename());
        }

        if (attach.getMimeType() != null) {
            map.put("mime_type", attach.getMimeType());
        }

        if (attach.getCreated() != null) {
            Date created = attach.getCreated();
            // Stores the date as "yyyy-MM-dd HH:mm:ss" text; an empty formatted result leaves the
            // column out.
            CharSequence formatted = Utils.formatDate(created, "yyyy-MM-dd HH:mm:ss", true);
            if (formatted.length() > 0) {
                map.put("created", formatted);
            }
        }

        if (attach.getUrl() != null) {
            map.put("url", attach.getUrl());
        }

        if (attach.getDuration() != null) {
            map.put("duration", attach.getDuration());
        }

        if (attach.getConvertingStatus() != null) {
            map.put("converting_status", attach.getConvertingStatus());
        }

        // Only the first upload is read, and each size name maps to the column format_ plus that
        // name; for example, "small" goes to format_small. Sizes whose path is null are omitted.
        if (!attach.getUploads().isEmpty()) {
            Upload upload = attach.getUploads().get(0);
            String imagePath = upload.getImagePath("orig");
            if (imagePath != null) {
                map.put("format_orig", imagePath);
            }

            imagePath = upload.getImagePath("small");
            if (imagePath != null) {
                map.put("format_small", imagePath);
            }

            imagePath = upload.getImagePath("middle");
            if (imagePath != null) {
                map.put("format_middle", imagePath);
            }

            imagePath = upload.getImagePath("big");
            if (imagePath != null) {
                map.put("format_big", imagePath);
            }

            imagePath = upload.getImagePath("great");
            if (imagePath != null) {
                map.put("format_great", imagePath);
            }

            imagePath = upload.getImagePath("hgreat");
            if (imagePath != null) {
                map.put("format_hgreat", imagePath);
            }

            imagePath = upload.getImagePath("vgreat");
            if (imagePath != null) {
                map.put("format_vgreat", imagePath);
            }

            imagePath = upload.getImagePath("grand");
            if (imagePath != null) {
                map.put("format_grand", imagePath);
            }
        }

        return map;
    }

    private ChatboxAttachmentsDatabaseHelper() {}

    /**
     * Deletes every row. SQLiteDatabase.delete with a null where clause returns the number of rows
     * removed, and the result is true only when that count is exactly 1.
     */
    public static final boolean clear() {
        SQLiteOpenHelper instance = DatabaseHelper.Companion.getInstance();
        boolean result = false;
        if (instance != null) {
            SQLiteDatabase writableDatabase = instance.getWritableDatabase();
            if (writableDatabase != null && writableDatabase.delete(TABLE, null, null) == 1) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Removes the row with the given id. Because id is the primary key, a true result means that
     * row existed and was removed, and false means there was no such row or no database.
     */
    public static final boolean delete(int id) {
        SQLiteOpenHelper instance = DatabaseHelper.Companion.getInstance();
        boolean result = false;
        if (instance != null) {
            SQLiteDatabase writableDatabase = instance.getWritableDatabase();
            if (writableDatabase != null
                    && writableDatabase.delete(TABLE, "id=?", new String[]{String.valueOf(id)}) == 1) {
                result = true;
            }
        }
        return result;
    }
}
