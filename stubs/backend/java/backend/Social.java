/*
 * Part of the stand-in backend (see Backend.java): what users do to each other (guests, counters
 * of new things), computed from the Store's tables.
 */
package backend;

import backend.Backend.Req;
import backend.Store.User;

import java.util.Map;

final class Social {
    private Social() {}

    /** Records that viewer looked at owner's profile (the owner's guests list). */
    static void guestVisit(Store s, User viewer, User owner) {
        s.table("guests").removeIf(r -> num(r, "owner_id") == owner.id && num(r, "user_id") == viewer.id);
        s.insert("guests", "owner_id", owner.id, "user_id", viewer.id, "is_new", true);
    }

    /** One counter of the heartbeat's indicators, counted from the data. */
    static int indicator(Store s, User u, String name) {
        switch (name) {
            case "new_messages":
                return count(s, "messages", "to_id", u.id);
            case "newGuests":
                return count(s, "guests", "owner_id", u.id);
            case "newKisses":
                return count(s, "kisses", "to_id", u.id);
            case "newWinks":
                return count(s, "winks", "to_id", u.id);
            case "newGifts":
                return count(s, "gifts", "to_id", u.id);
            case "new_friends":
                return count(s, "friend_requests", "to_id", u.id);
            case "newTickets":
                return count(s, "tickets", "user_id", u.id);
            default:
                return 0;
        }
    }

    private static int count(Store s, String table, String ownerKey, int userId) {
        int n = 0;
        for (Map<String, Object> r : s.table(table)) {
            if (num(r, ownerKey) == userId && Boolean.TRUE.equals(r.get("is_new"))) {
                n++;
            }
        }
        return n;
    }

    /** The heartbeat's other requests (chat and ticket polls), by the method they name. */
    static Object backendRequest(Store s, User u, String name, String method, Req req) {
        return Api.map();
    }

    static int num(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }
}
