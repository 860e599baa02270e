/*
 * Caches User objects in a local SQLite table named users and rebuilds them from it. save flattens
 * a User into a column-to-value map through getData and passes it to DatabaseHelper.save. get and
 * getById query rows and turn each one into a User through processRow, which reshapes the row into
 * the nested, API-style key map that User.load reads. get, getById, save, clear and delete each
 * fetch DatabaseHelper.Companion.getInstance() on every call. When it is null they return an empty
 * list, null or false, or write nothing. The fields list must stay aligned with the columns
 * created in onCreate, because it serves as both the query projection and the column-index lookup.
 */
package ru.privalix.app.helpers.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.User;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class UsersDatabaseHelper {

    /**
     * Both the query projection and processRow's index lookups use this list. processRow takes
     * fields.indexOf(name) as the cursor column index, which works only because get and getById
     * project exactly this list in this order. A new column has to be added here, in the CREATE
     * TABLE statement of onCreate, in getData and in processRow.
     */
    private static final String TABLE = "users";
    private static final ArrayList<String> fields = new ArrayList<>(
            CollectionsKt.listOf("id", "nickname", "email", "first_name", "last_name", "age", "age_min", "age_max", "country_code",
                    "region_id", "city_id", "location", "user_type_code", "user_type_name", "looking_for_code",
                    "looking_for_name", "birth_date", "you_blocked", "is_blocked",
                    "latitude", "longitude", "online_status_code",
                    "online_status_name", "highlight_in_search", "account",
                    "avatar_url", "avatar_small", "avatar_middle",
                    "avatar_big", "avatar_great", "avatar_grand")
    );

    /**
     * Instances are not needed for the static methods; the only one created here is INSTANCE,
     * which exists for getFields.
     */
    private UsersDatabaseHelper() {

    }

    /**
     * Returns one page of at most 10 users, newest id first. The LIMIT string is "offset,count",
     * so page 1 gives "0,10" and page 3 gives "20,10". The list is empty when there is no helper
     * instance, no database or no rows.
     */
    public static ArrayList<User> get(int page) {
        Cursor cursor = null;
        DatabaseHelper instance = DatabaseHelper.Companion.getInstance();
        // A missing helper or database leaves cursor null, so the method skips straight to
        // returning the empty list.
        SQLiteDatabase db = instance != null ? instance.getReadableDatabase() : null;
        if (db != null) {
            // 10 rows per page, pages start at 1 (LIMIT offset,count)
            cursor = db.query(TABLE, fields.toArray(new String[0]), null, null, null, null, "id DESC", (page - 1) * 10 + ",10");
        }
        ArrayList<User> items = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        User item = processRow(cursor);
                        // Intrinsics.compare(...) == 1 means the id is greater than 0. Rows that
                        // processRow could not convert (null) and rows whose id is 0 or missing
                        // are therefore dropped rather than returned.
                        if (item != null && item.getId() != null && Intrinsics.compare(item.getId(), 0) == 1) {
                            items.add(item);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                // Closing in finally releases the cursor even when moving through the rows throws
                // part way.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return items;
    }

    /**
     * Looks up a single row by id with LIMIT "1". Unlike get, it applies no id > 0 filter and can
     * return null either when the row is absent or when processRow fails to convert it.
     */
    public static User getById(int id) {
        Cursor cursor = null;
        DatabaseHelper instance = DatabaseHelper.Companion.getInstance();
        SQLiteDatabase db = instance != null ? instance.getReadableDatabase() : null;
        if (db != null) {
            cursor = db.query(TABLE, fields.toArray(new String[0]), "id=?", new String[]{String.valueOf(id)}, null, null, null, "1");
        }
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // processRow reads every column into the new User before the finally block
                    // closes the cursor, so returning from inside try is fine.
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

    /**
     * Builds an insertion-ordered map holding only the attributes that are non-null on the User,
     * keyed by column name. id is never added here; save appends it, so an empty result means
     * there is nothing to store besides the key.
     */
    private static Map<String, Object> getData(User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        if (user.getNickname() != null) {
            String nickname = user.getNickname();
            Intrinsics.checkNotNull(nickname);
            data.put("nickname", nickname);
        }
        if (user.getEmail() != null) {
            String email = user.getEmail();
            Intrinsics.checkNotNull(email);
            data.put("email", email);
        }
        if (user.getFirstName() != null) {
            String firstName = user.getFirstName();
            Intrinsics.checkNotNull(firstName);
            data.put("first_name", firstName);
        }
        if (user.getLastName() != null) {
            String lastName = user.getLastName();
            Intrinsics.checkNotNull(lastName);
            data.put("last_name", lastName);
        }
        if (user.getAge() != null) {
            String ageValue = user.getAge();
            Intrinsics.checkNotNull(ageValue);
            // The User holds age as a String, so it is converted to int and kept only when
            // positive. For example, "25" is stored as 25, while a result of 0 leaves the age
            // column out of the map.
            int age = Convert.intValue(ageValue);
            if (age > 0) {
                data.put("age", age);
            }
        }
        if (user.getAgeMin() != null) {
            Integer ageMin = user.getAgeMin();
            Intrinsics.checkNotNull(ageMin);
            data.put("age_min", ageMin);
        }
        if (user.getAgeMax() != null) {
            Integer ageMax = user.getAgeMax();
            Intrinsics.checkNotNull(ageMax);
            data.put("age_max", ageMax);
        }
        if (user.getCountryCode() != null) {
            String countryCode = user.getCountryCode();
            Intrinsics.checkNotNull(countryCode);
            data.put("country_code", countryCode);
        }
        if (user.getRegionId() != null) {
            Integer regionId = user.getRegionId();
            Intrinsics.checkNotNull(regionId);
            data.put("region_id", regionId);
        }
        if (user.getCityId() != null) {
            Integer cityId = user.getCityId();
            Intrinsics.checkNotNull(cityId);
            data.put("city_id", cityId);
        }
        if (user.getLocation() != null) {
            String location = user.getLocation();
            Intrinsics.checkNotNull(location);
            data.put("location", location);
        }
        // Code and name are reached through the nullable user type and checked separately, so
        // either one can be stored without the other. The same pattern is used for looking-for
        // below.
        if ((user.getUserType() != null ? user.getUserType().getCode() : null) != null) {
            String userTypeCode = user.getUserType() != null ? user.getUserType().getCode() : null;
            Intrinsics.checkNotNull(userTypeCode);
            data.put("user_type_code", userTypeCode);
        }
        if ((user.getUserType() != null ? user.getUserType().getName() : null) != null) {
            String userTypeName = user.getUserType() != null ? user.getUserType().getName() : null;
            Intrinsics.checkNotNull(userTypeName);
            data.put("user_type_name", userTypeName);
        }
        if ((user.getLookingFor() != null ? user.getLookingFor().getCode() : null) != null) {
            String lookingForCode = user.getLookingFor() != null ? user.getLookingFor().getCode() : null;
            Intrinsics.checkNotNull(lookingForCode);
            data.put("looking_for_code", lookingForCode);
        }
        if ((user.getLookingFor() != null ? user.getLookingFor().getName() : null) != null) {
            String lookingForName = user.getLookingFor() != null ? user.getLookingFor().getName() : null;
            Intrinsics.checkNotNull(lookingForName);
            data.put("looking_for_name", lookingForName);
        }
        // The birth date is stored as a yyyy-MM-dd string and only when formatDate returns a
        // non-empty result.
        String birthDate = Utils.formatDate(user.getBirthDate(), "yyyy-MM-dd", true);
        if ((birthDate.length() > 0)) {
            data.put("birth_date", birthDate);
        }
        if (user.getYouBlocked() != null) {
            Boolean youBlocked = user.getYouBlocked();
            Intrinsics.checkNotNull(youBlocked);
            // Booleans go into INTEGER columns as 1 or 0; processRow reads them back with getInt
            // under the API keys you_in_blacklist, is_blocked and is_highlight_in_search.
            data.put("you_blocked", youBlocked ? 1 : 0);
        }
        if (user.getBlocked() != null) {
            Boolean blocked = user.getBlocked();
            Intrinsics.checkNotNull(blocked);
            data.put("is_blocked", blocked ? 1 : 0);
        }
        if (user.getLatitude() != null) {
            data.put("latitude", user.getLatitude());
        }
        if (user.getLongitude() != null) {
            data.put("longitude", user.getLongitude());
        }
        if (user.getOnlineStatusCode() != null) {
            String onlineStatusCode = user.getOnlineStatusCode();
            Intrinsics.checkNotNull(onlineStatusCode);
            data.put("online_status_code", onlineStatusCode);
        }
        if (user.getOnlineStatusName() != null) {
            String onlineStatusName = user.getOnlineStatusName();
            Intrinsics.checkNotNull(onlineStatusName);
            data.put("online_status_name", onlineStatusName);
        }
        if (user.getHighlightInSearch() != null) {
            Boolean highlightInSearch = user.getHighlightInSearch();
            Intrinsics.checkNotNull(highlightInSearch);
            data.put("highlight_in_search", highlightInSearch ? 1 : 0);
        }
        if (user.getAccount() != null) {
            Double account = user.getAccount();
            Intrinsics.checkNotNull(account);
            data.put("account", account);
        }
        if (user.getUserLogoUrl() != null) {
            String userLogoUrl = user.getUserLogoUrl();
            Intrinsics.checkNotNull(userLogoUrl);
            data.put("avatar_url", userLogoUrl);
        }
        // Each thumbnail path is looked up by its size key and stored only when present. These
        // keys (small, middle, big, great, grand) are the same ones processRow nests under media,
        // user_logo, thumbs.
        String avatarSmall = user.getIcon().getImagePath("small");
        if (avatarSmall != null) {
            data.put("avatar_small", avatarSmall);
        }
        String avatarMiddle = user.getIcon().getImagePath("middle");
        if (avatarMiddle != null) {
            data.put("avatar_middle", avatarMiddle);
        }
        String avatarBig = user.getIcon().getImagePath("big");
        if (avatarBig != null) {
            data.put("avatar_big", avatarBig);
        }
        String avatarGreat = user.getIcon().getImagePath("great");
        if (avatarGreat != null) {
            data.put("avatar_great", avatarGreat);
        }
        String avatarGrand = user.getIcon().getImagePath("grand");
        if (avatarGrand != null) {
            data.put("avatar_grand", avatarGrand);
        }
        return data;
    }

    /**
     * Creates the users table with one column per entry in fields, in the same order, and id as
     * the primary key.
     */
    public static void onCreate(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        db.execSQL("CREATE TABLE \"users\" (\"id\" INTEGER,\"nickname\" TEXT,\"email\" TEXT,\"first_name\" TEXT,\"last_name\" TEXT,\"age\" INTEGER,\"age_min\" INTEGER,\"age_max\" INTEGER,\"country_code\" TEXT,\"region_id\" INTEGER,\"city_id\" INTEGER,\"location\" TEXT,\"user_type_code\" TEXT,\"user_type_name\" TEXT,\"looking_for_code\" TEXT,\"looking_for_name\" TEXT,\"birth_date\" TEXT,\"you_blocked\" INTEGER,\"is_blocked\" INTEGER,\"latitude\" REAL,\"longitude\" REAL,\"online_status_code\" INTEGER,\"online_status_name\" TEXT,\"highlight_in_search\" INTEGER,\"account\" REAL,\"avatar_url\" TEXT,\"avatar_small\" TEXT,\"avatar_middle\" TEXT,\"avatar_big\" TEXT,\"avatar_great\" TEXT,\"avatar_grand\" TEXT,PRIMARY KEY(\"id\"));");
    }

    /**
     * Drops the table and recreates it through onCreate, so every cached user row is discarded.
     */
    public static void onUpgrage(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        db.execSQL("DROP TABLE IF EXISTS \"users\"");
        onCreate(db);
    }

    // Rebuilds the API-shaped map that User.load expects from a stored row
    private static User processRow(Cursor cursor) {
        // Column names are mapped back to API keys, for example first_name to fname, last_name to
        // sname, country_code to id_country, region_id to id_region and online_status_code to
        // online-status-code. Avatar columns are nested as media, user_logo, file_url and thumbs.
        // latitude, longitude and account are read with getFloat, so they come back at float
        // precision.
        try {
            return new User().load(MapsKt.mapOf(
                    new Pair("id", cursor.getInt(fields.indexOf("id"))),
                    new Pair("nickname", cursor.getString(fields.indexOf("nickname"))),
                    new Pair("email", cursor.getString(fields.indexOf("email"))),
                    new Pair("fname", cursor.getString(fields.indexOf("first_name"))),
                    new Pair("sname", cursor.getString(fields.indexOf("last_name"))),
                    new Pair("age", cursor.getInt(fields.indexOf("age"))),
                    new Pair("age_min", cursor.getInt(fields.indexOf("age_min"))),
                    new Pair("age_max", cursor.getInt(fields.indexOf("age_max"))),
                    new Pair("id_country", cursor.getString(fields.indexOf("country_code"))),
                    new Pair("id_region", cursor.getInt(fields.indexOf("region_id"))),
                    new Pair("id_city", cursor.getInt(fields.indexOf("city_id"))),
                    new Pair("location", cursor.getString(fields.indexOf("location"))),
                    new Pair("user_type", cursor.getString(fields.indexOf("user_type_code"))),
                    new Pair("user_type_str", cursor.getString(fields.indexOf("user_type_name"))),
                    new Pair("looking_user_type", cursor.getString(fields.indexOf("looking_for_code"))),
                    new Pair("looking_user_type_str", cursor.getString(fields.indexOf("looking_for_name"))),
                    new Pair("birth_date", cursor.getString(fields.indexOf("birth_date"))),
                    new Pair("you_in_blacklist", cursor.getInt(fields.indexOf("you_blocked"))),
                    new Pair("is_blocked", cursor.getInt(fields.indexOf("is_blocked"))),
                    new Pair("latitude", cursor.getFloat(fields.indexOf("latitude"))),
                    new Pair("longitude", cursor.getFloat(fields.indexOf("longitude"))),
                    new Pair("online-status-code", cursor.getString(fields.indexOf("online_status_code"))),
                    new Pair("online-status-name", cursor.getString(fields.indexOf("online_status_name"))),
                    new Pair("is_highlight_in_search", cursor.getInt(fields.indexOf("highlight_in_search"))),
                    new Pair("account", cursor.getFloat(fields.indexOf("account"))),
                    new Pair("media", MapsKt.mapOf(
                            new Pair("user_logo", MapsKt.mapOf(
                                    new Pair("file_url", cursor.getString(fields.indexOf("avatar_url"))),
                                    new Pair("thumbs", MapsKt.mapOf(
                                            new Pair("small", cursor.getString(fields.indexOf("avatar_small"))),
                                            new Pair("middle", cursor.getString(fields.indexOf("avatar_middle"))),
                                            new Pair("big", cursor.getString(fields.indexOf("avatar_big"))),
                                            new Pair("great", cursor.getString(fields.indexOf("avatar_great"))),
                                            new Pair("grand", cursor.getString(fields.indexOf("avatar_grand")))
                                    ))
                            ))
                    ))
            ));
        } catch (Exception e) {
            // Any exception from reading the cursor or from User.load becomes null. In that case
            // get skips the row and getById returns null.
            return null;
        }
    }

    /**
     * Writes only users whose id is greater than 0; a null or 0 id is ignored. A user whose
     * getData map is empty is also not written, even with a valid id.
     */
    public static void save(User user) {
        Intrinsics.checkNotNullParameter(user, "user");
        if (user.getId() != null && Intrinsics.compare(user.getId(), 0) == 1) {
            Map<String, Object> data = getData(user);
            if (!data.isEmpty()) {
                DatabaseHelper instance = DatabaseHelper.Companion.getInstance();
                if (instance != null) {
                    Integer id = user.getId();
                    Intrinsics.checkNotNull(id);
                    // The column map is copied and id is added last. Because getData never emits
                    // an id key, putAll only adds it, and DatabaseHelper.save receives every
                    // non-null column plus the key.
                    AbstractMap<String, Object> values = new LinkedHashMap<>(data);
                    values.putAll(MapsKt.mapOf(
                            new Pair("id", id)
                    ));
                    instance.save(TABLE, values);
                }
            }
        }
    }

    /**
     * Returns false when there is no helper instance; otherwise it returns whatever
     * DatabaseHelper.clear reports for the users table.
     */
    public static boolean clear() {
        DatabaseHelper instance = DatabaseHelper.Companion.getInstance();
        return instance != null && instance.clear(TABLE);
    }

    /**
     * Deletes by matching the id column; returns false when no helper instance exists, else
     * DatabaseHelper.delete's result.
     */
    public static boolean delete(int id) {
        DatabaseHelper instance = DatabaseHelper.Companion.getInstance();
        return instance != null && instance.delete(TABLE, "id", id);
    }

    public static final UsersDatabaseHelper INSTANCE = new UsersDatabaseHelper();

    /**
     * Returns the shared static list itself, not a copy. Any change a caller makes alters the
     * projection and the index lookups used by get, getById and processRow.
     */
    public final ArrayList<String> getFields() {
        return fields;
    }
}
