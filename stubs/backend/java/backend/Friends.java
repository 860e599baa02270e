/*
 * Part of the stand-in backend (see Backend.java): friend lists and friendship requests (module
 * friendlist), and sign-in through an outside service (users_connections).
 */
package backend;

import static backend.Api.map;
import static backend.Api.ok;
import static backend.Social.num;

import backend.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Friends {
    private Friends() {}

    /** The row linking a and b (a request either way, or a friendship), or null. */
    static Map<String, Object> link(Store s, int a, int b) {
        for (Map<String, Object> r : s.table("friends")) {
            if ((num(r, "from_id") == a && num(r, "to_id") == b) || (num(r, "from_id") == b && num(r, "to_id") == a)) {
                return r;
            }
        }
        return null;
    }

    static List<Object> list(Store s, User me, boolean requests, Backend.Req req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : s.table("friends")) {
            boolean accepted = "accepted".equals(r.get("status"));
            if (requests ? (!accepted && num(r, "to_id") == me.id) : (accepted && (num(r, "from_id") == me.id || num(r, "to_id") == me.id))) {
                rows.add(r);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : Social.page(rows, req, 20)) {
            User other = s.users.get(num(r, "from_id") == me.id ? num(r, "to_id") : num(r, "from_id"));
            Map<String, Object> v = new LinkedHashMap<>(r);
            v.put("date_add", r.get("date_added"));
            v.put("user", other == null ? null : other.fields);
            out.add(v);
            if (requests) {
                r.put("is_new", false);
            }
        }
        return out;
    }

    static void register(Backend b) {
        Store s = b.store;
        b.on("/friendlist/status", req -> {
            User me = req.user();
            int other = req.getInt("user_id", 0);
            Map<String, Object> r = link(s, me.id, other);
            boolean friends = r != null && "accepted".equals(r.get("status"));
            boolean sent = r != null && !friends && num(r, "from_id") == me.id;
            boolean received = r != null && !friends && num(r, "to_id") == me.id;
            return ok(map("can_request", r == null && other != me.id, "can_accept", received, "can_decline", received,
                    "can_delete", friends, "can_delete_request", sent));
        });
        b.on("/friendlist/request", req -> {
            User me = req.user();
            int other = req.getInt("user_id", 0);
            if (s.users.get(other) == null || other == me.id) {
                return Api.fail(List.of("No such user"));
            }
            if (link(s, me.id, other) != null) {
                return Api.fail(List.of("There is a request already"));
            }
            s.insert("friends", "from_id", me.id, "to_id", other, "comment", req.get("comment"), "status", "request",
                    "notified", 0, "date_update", Store.now(), "is_new", true);
            return ok(map());
        });
        b.on("/friendlist/accept", req -> {
            User me = req.user();
            Map<String, Object> r = link(s, me.id, req.getInt("user_id", 0));
            if (r == null || num(r, "to_id") != me.id) {
                return Api.fail(List.of("No such request"));
            }
            r.put("status", "accepted");
            r.put("date_update", Store.now());
            r.put("is_new", false);
            return ok(map());
        });
        b.on("/friendlist/decline", req -> {
            User me = req.user();
            int other = req.getInt("user_id", 0);
            s.table("friends").removeIf(r -> num(r, "to_id") == me.id && num(r, "from_id") == other && !"accepted".equals(r.get("status")));
            return ok(map());
        });
        b.on("/friendlist/delete", req -> {
            User me = req.user();
            Map<String, Object> r = link(s, me.id, req.getInt("user_id", 0));
            s.table("friends").remove(r);
            return ok(map());
        });
        b.on("/friendlist/delete_friends", req -> {
            User me = req.user();
            for (int i = 0; !req.get("user_ids[" + i + "]").isEmpty(); i++) {
                Map<String, Object> r = link(s, me.id, req.getInt("user_ids[" + i + "]", 0));
                s.table("friends").remove(r);
            }
            return ok(map());
        });
        b.on("/friendlist/count_friends", req -> ok(list(s, req.user(), false, req).size()));
        b.on("/friendlist/count_requests", req -> ok(list(s, req.user(), true, req).size()));
        b.on("/friendlist/friends", req -> ok(map("list", list(s, req.user(), false, req))));
        b.on("/friendlist/requests", req -> ok(map("list", list(s, req.user(), true, req))));

        // sign-in through an outside service: a known connection logs in, an unknown one asks to register
        b.on("/users_connections/oauth_login", req -> {
            for (User u : s.users.values()) {
                if (req.get("service_user_id").equals(u.str("connection_" + req.get("service_gid")))) {
                    req.session.userId = u.id;
                    return map("response", "success", "data", map("token", req.session.token));
                }
            }
            return map("response", "success", "data", map("token", ""), "errors", List.of("connection_not_found"));
        });
        b.on("/users_connections/oauth_register", req -> {
            if (req.get("service_user_id").isEmpty()) {
                return Api.fail(List.of("No account of the service"));
            }
            req.params.putIfAbsent("email", req.get("service_user_email"));
            if (req.get("password").isEmpty()) {
                // an account made through a service signs in through it; it gets a password no one knows
                req.params.put("password", java.util.UUID.randomUUID().toString());
            }
            req.params.put("repassword", req.get("password"));
            req.params.put("id_country", req.get("country_code"));
            req.params.put("id_region", req.get("region_id"));
            req.params.put("id_city", req.get("city_id"));
            Object reply = Api.register(s, req);
            User u = req.session.user();
            if (u != null) {
                u.fields.put("connection_" + req.get("service_gid"), req.get("service_user_id"));
                u.fields.put("fname", req.get("service_user_fname"));
                u.fields.put("sname", req.get("service_user_sname"));
            }
            return reply;
        });
    }
}
