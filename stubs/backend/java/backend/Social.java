/*
 * Part of the stand-in backend (see Backend.java): what users do to each other (guests, counters
 * of new things), computed from the Store's tables.
 */
package backend;

import static backend.Api.map;
import static backend.Api.ok;

import backend.Backend.Req;
import backend.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Social {
    private Social() {}

    /** Records that viewer looked at owner's profile (the owner's guests list). */
    public static void guestVisit(Store s, User viewer, User owner) {
        s.table("guests").removeIf(r -> num(r, "owner_id") == owner.id && num(r, "user_id") == viewer.id);
        s.insert("guests", "owner_id", owner.id, "user_id", viewer.id, "is_new", true);
    }

    /** The support team's answer in a user's tickets thread: a script's step or a test's own call. */
    public static void supportReply(Store s, int userId, String text) {
        synchronized (s) {
            s.insert("tickets", "user_id", userId, "message", text, "is_admin_sender", 1, "date_created", Store.now(),
                    "is_new", true);
        }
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
        String module = req.get("data[" + name + "][module]");
        if ("chatbox".equals(module) && "backendGetNewMessages".equals(method)) {
            return Chat.poll(s, u, name, req);
        }
        if ("tickets".equals(module)) {
            return map("messages", tickets(s, u, req.getInt("data[" + name + "][from_id]", 0)));
        }
        return map();
    }

    static void register(Backend b) {
        Store s = b.store;
        // guests
        b.on("/users/my_guests", req -> {
            User me = req.user();
            List<Object> users = new ArrayList<>();
            Map<String, Object> dates = map();
            List<Map<String, Object>> rows = rows(s, "guests", "owner_id", me.id);
            for (Map<String, Object> r : page(rows, req, 12)) {
                User g = s.users.get(num(r, "user_id"));
                if (g != null) {
                    users.add(g.fields);
                    dates.put(String.valueOf(g.id), r.get("date_added"));
                }
                r.put("is_new", false);
            }
            return ok(map("view_dates", dates, "page_data", map("total_rows", rows.size()), "users", users));
        });
        // favourites
        b.on("/favorites/add", req -> {
            User me = req.user();
            int dest = req.getInt("id_dest_user", 0);
            if (s.users.get(dest) == null) {
                return Api.fail(List.of("No such user"));
            }
            s.table("favorites").removeIf(r -> num(r, "user_id") == me.id && num(r, "id_dest_user") == dest);
            s.insert("favorites", "user_id", me.id, "id_dest_user", dest);
            return ok(map());
        });
        b.on("/favorites/remove/*", req -> {
            User me = req.user();
            int dest = Integer.parseInt(req.tail("/favorites/remove")[0]);
            s.table("favorites").removeIf(r -> num(r, "user_id") == me.id && num(r, "id_dest_user") == dest);
            return ok(map());
        });
        b.on("/favorites/count", req -> ok(rows(s, "favorites", "user_id", req.user().id).size()));
        b.on("/favorites/get_status/*", req -> {
            User me = req.user();
            int dest = Integer.parseInt(req.tail("/favorites/get_status")[0]);
            boolean in = s.table("favorites").stream().anyMatch(r -> num(r, "user_id") == me.id && num(r, "id_dest_user") == dest);
            return map("response", "success", "status", in);
        });
        b.on("/favorites/index", req -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> r : page(rows(s, "favorites", "user_id", req.user().id), req, 20)) {
                User u = s.users.get(num(r, "id_dest_user"));
                list.add(map("id", r.get("id"), "date_add", r.get("date_added"), "id_dest_user", r.get("id_dest_user"),
                        "user", u == null ? null : u.fields));
            }
            return ok(list);
        });
        // blacklist
        b.on("/blacklist/add/*", req -> {
            User me = req.user();
            int dest = Integer.parseInt(req.tail("/blacklist/add")[0]);
            s.table("blacklist").removeIf(r -> num(r, "user_id") == me.id && num(r, "id_dest_user") == dest);
            s.insert("blacklist", "user_id", me.id, "id_dest_user", dest);
            return map("response", "success", "messages", "The user is in your blacklist");
        });
        b.on("/blacklist/remove/*", req -> {
            User me = req.user();
            int dest = Integer.parseInt(req.tail("/blacklist/remove")[0]);
            s.table("blacklist").removeIf(r -> num(r, "user_id") == me.id && num(r, "id_dest_user") == dest);
            return map("response", "success", "messages", "The user is out of your blacklist");
        });
        b.on("/blacklist/remove", req -> {
            User me = req.user();
            List<Integer> ids = new ArrayList<>();
            for (int i = 0; !req.get("id_dest_user[" + i + "]").isEmpty(); i++) {
                ids.add(req.getInt("id_dest_user[" + i + "]", 0));
            }
            s.table("blacklist").removeIf(r -> num(r, "user_id") == me.id && ids.contains(num(r, "id_dest_user")));
            return map("response", "success", "messages", ids.size() + " users removed from your blacklist");
        });
        b.on("/blacklist/count", req -> ok(rows(s, "blacklist", "user_id", req.user().id).size()));
        b.on("/blacklist/getBlacklistAction/*", req -> {
            User me = req.user();
            int dest = Integer.parseInt(req.tail("/blacklist/getBlacklistAction")[0]);
            boolean in = s.table("blacklist").stream().anyMatch(r -> num(r, "user_id") == me.id && num(r, "id_dest_user") == dest);
            return map("response", "success", "action", in ? "remove" : "add");
        });
        b.on("/blacklist/index", req -> {
            List<Map<String, Object>> rows = rows(s, "blacklist", "user_id", req.user().id);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> r : page(rows, req, 20)) {
                User u = s.users.get(num(r, "id_dest_user"));
                if (u != null) {
                    list.add(map("id", r.get("id"), "user", u.fields));
                }
            }
            return ok(map("count", rows.size(), "list", list));
        });
        // spam reports
        b.on("/spam/get_reasons", req -> map("response", "success", "reasons", map("option", s.seed.get("spam_reasons"))));
        b.on("/spam/mark_as_spam", req -> {
            User me = req.user();
            if (req.get("data[id_reason]").isEmpty()) {
                return Api.fail(List.of("Choose a reason"));
            }
            s.insert("spam", "user_id", me.id, "type_gid", req.get("type_gid"), "object_id", req.get("object_id"),
                    "reason", req.get("data[id_reason]"), "message", req.get("data[message]"));
            return map("response", "success", "messages", "Thank you, the report was sent");
        });
        // support tickets
        b.on("/tickets/get_messages", req -> map("response", "success", "data", tickets(s, req.user(), 0)));
        b.on("/tickets/send_messages", req -> {
            User me = req.user();
            if (req.get("message").trim().isEmpty()) {
                return Api.fail(List.of("Write a message"));
            }
            s.insert("tickets", "user_id", me.id, "message", req.get("message"), "is_admin_sender", 0,
                    "date_created", Store.now());
            return map("response", "success", "data", tickets(s, me, 0));
        });
        // like me
        b.on("/like_me/play/*", req -> {
            User me = req.user();
            String type = req.tail("/like_me/play")[0];
            List<Object> users = new ArrayList<>();
            for (User u : s.users.values()) {
                if (u.id != me.id && !liked(s, me.id, u.id)
                        && (!"local".equals(type) || u.num("id_country") == me.num("id_country"))
                        && (me.str("looking_user_type").isEmpty() || me.str("looking_user_type").equals(u.str("user_type")))) {
                    users.add(u.fields);
                }
            }
            return map("response", "success", "users", users);
        });
        b.on("/like_me/like", req -> {
            User me = req.user();
            int other = req.getInt("profile_id", 0);
            s.table("likes").removeIf(r -> num(r, "user_id") == me.id && num(r, "profile_id") == other);
            if ("unlike".equals(req.get("action"))) {
                return map("response", "success", "match", false);
            }
            s.insert("likes", "user_id", me.id, "profile_id", other, "action", req.get("action"), "to_id", other,
                    "is_new", "like".equals(req.get("action")));
            boolean match = "like".equals(req.get("action")) && likes(s, other, me.id);
            return map("response", "success", "match", match);
        });
        b.on("/like_me/matches", req -> {
            User me = req.user();
            List<Object> users = new ArrayList<>();
            for (User u : s.users.values()) {
                if (u.id != me.id && likes(s, me.id, u.id) && likes(s, u.id, me.id)) {
                    users.add(u.fields);
                }
            }
            return map("response", "success", "count", users.size(), "users", users);
        });
        b.on("/like_me/likedMe", req -> {
            User me = req.user();
            if (!Shop.allowed(s, me, "like_me.likedMe")) {
                return map("access", false);
            }
            List<Object> users = new ArrayList<>();
            for (User u : s.users.values()) {
                if (u.id != me.id && likes(s, u.id, me.id)) {
                    users.add(u.fields);
                }
            }
            return map("response", "success", "count", users.size(), "users", users);
        });
        // nearest users: within circle_radius metres of the circle's centre
        b.on("/nearest_users/searchNearestUsers/*", req -> {
            User me = req.user();
            double lat = Double.parseDouble(req.get("circle_center_lat").isEmpty() ? "0" : req.get("circle_center_lat"));
            double lon = Double.parseDouble(req.get("circle_center_lon").isEmpty() ? "0" : req.get("circle_center_lon"));
            double radius = Double.parseDouble(req.get("circle_radius").isEmpty() ? "0" : req.get("circle_radius"));
            List<Object> users = new ArrayList<>();
            for (User u : s.users.values()) {
                double[] at = Geo.cityPosition(s, u.num("id_city"));
                if (u.id == me.id || at == null || distance(lat, lon, at[0], at[1]) > radius) {
                    continue;
                }
                users.add(map("gid", u.id, "info", u.str("nickname") + ", " + u.num("age"), "lat", at[0], "lon", at[1],
                        "location", u.str("location"), "logo", u.str("user_logo")));
            }
            return ok(map("count", users.size(), "users", users));
        });
    }

    static List<Object> tickets(Store s, User me, int fromId) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : rows(s, "tickets", "user_id", me.id)) {
            if (num(r, "id") > fromId) {
                out.add(r);
                r.put("is_new", false);
            }
        }
        return out;
    }

    static boolean likes(Store s, int from, int to) {
        return s.table("likes").stream().anyMatch(r -> num(r, "user_id") == from && num(r, "profile_id") == to
                && "like".equals(r.get("action")));
    }

    static boolean liked(Store s, int from, int to) {
        return s.table("likes").stream().anyMatch(r -> num(r, "user_id") == from && num(r, "profile_id") == to);
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    static List<Map<String, Object>> rows(Store s, String table, String key, int value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : s.table(table)) {
            if (num(r, key) == value) {
                out.add(r);
            }
        }
        return out;
    }

    /** One page of rows: the request's page (from 1) of perPage rows. */
    static List<Map<String, Object>> page(List<Map<String, Object>> rows, Req req, int perPage) {
        int page = Math.max(1, req.getInt("page", 1));
        int from = Math.min(rows.size(), (page - 1) * perPage);
        return rows.subList(from, Math.min(rows.size(), from + perPage));
    }

    static int num(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }
}
