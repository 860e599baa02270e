/*
 * Part of the stand-in backend (see Backend.java): the API's endpoints, each computing its reply
 * from the request and the Store's state.
 */
package backend;

import backend.Backend.Req;
import backend.Backend.Status;
import backend.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
final class Api {
    private Api() {}

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    /** A successful reply: the data under "data", access granted. */
    static Map<String, Object> ok(Object data) {
        return map("response", "success", "data", data);
    }

    /** A refused reply: the errors the client shows. */
    static Map<String, Object> fail(Object errors) {
        return map("response", "success", "errors", errors);
    }

    static void register(Backend b) {
        Store s = b.store;

        // --- start-up -----------------------------------------------------------------------
        b.on("/get_token", req -> {
            String email = req.get("email");
            String password = req.get("password");
            if (!email.isEmpty() && !password.isEmpty()) {
                User u = s.userByEmail(email);
                if (u == null || !u.password.equals(password)) {
                    return map("errors", Backend.list("Wrong e-mail or password"));
                }
                Store.Session session = s.newSession(u.id);
                return map("response", "success", "need_confirm", u.confirmCode != null,
                        "data", map("token", session.token));
            }
            return ok(map("token", s.newSession(0).token));
        });
        b.on("/mobile/init/*", req -> init(s, req));
        b.on("/mobile/init", req -> init(s, req));
        b.on("/mobile/change_lang", req -> {
            req.session.langId = req.getInt("lang_id", req.session.langId);
            return ok(map("l", pages(s, req.session.langId), "properties", s.seed.get("properties")));
        });
        b.on("/languages/change_lang", req -> {
            req.session.langId = req.getInt("lang_id", req.session.langId);
            return map("response", true);
        });
        b.on("/mobile/setFcmRegistrationToken", req -> {
            req.user().fields.put("fcm_" + req.get("device_id"), req.get("registration_id"));
            return ok(map());
        });
        b.on("/mobile/deleteFcmRegistrationToken", req -> {
            User u = req.session.user();
            if (u != null) {
                u.fields.remove("fcm_" + req.get("device_id"));
            }
            return ok(map());
        });
        b.on("/start/backend", req -> heartbeat(s, req));

        // --- account ------------------------------------------------------------------------
        b.on("/users/registration", req -> register(s, req));
        b.on("/users/confirm", req -> {
            User u = req.user();
            if (u.confirmCode == null || !u.confirmCode.equals(req.get("code").trim())) {
                return fail(Backend.list("Wrong confirmation code"));
            }
            u.confirmCode = null;
            return map("response", "success", "messages", Backend.list("Your account is confirmed"));
        });
        b.on("/users/restore", req -> {
            User u = s.userByEmail(req.get("email"));
            if (u == null) {
                return fail(Backend.list("No user with this e-mail"));
            }
            u.fields.put("restore_sent", Store.now());
            return map("response", "success", "messages", Backend.list("A new password was sent to " + req.get("email")));
        });
        b.on("/users/logout", req -> {
            req.session.userId = 0;
            return ok(map());
        });
        b.on("/users/settings", req -> {
            User u = req.user();
            if (!req.get("contact_save").isEmpty()) {
                String email = req.get("email").trim();
                if (!email.contains("@")) {
                    return fail(map("email", "Enter a valid e-mail"));
                }
                User other = s.userByEmail(email);
                if (other != null && other != u) {
                    return fail(map("email", "This e-mail is already used"));
                }
                u.fields.put("email", email);
                return map("response", "success", "messages", Backend.list("E-mail saved"));
            }
            if (!req.get("password_save").isEmpty()) {
                String pw = req.get("password");
                if (pw.length() < 6) {
                    return fail(map("password", "The password needs at least 6 characters"));
                }
                if (!pw.equals(req.get("repassword"))) {
                    return fail(map("repassword", "The passwords do not match"));
                }
                u.password = pw;
                return map("response", "success", "messages", Backend.list("Password saved"));
            }
            return fail(Backend.list("Nothing to save"));
        });
        b.on("/users/delete_account", req -> {
            User u = req.user();
            // deleting needs the ability_delete service when the data file offers one
            if (Shop.byGid(s, "services", "ability_delete") != null
                    && Social.rows(s, "user_services", "user_id", u.id).stream().noneMatch(r -> "ability_delete".equals(r.get("gid")))) {
                return map("access", false);
            }
            s.users.remove(u.id);
            req.session.userId = 0;
            return ok(map());
        });

        // --- users --------------------------------------------------------------------------
        b.on("/users/search", req -> {
            List<User> found = search(s, req);
            int perPage = Math.max(1, req.getInt("items_on_page", 12));
            int page = Math.max(1, req.getInt("page", 1));
            List<Object> users = new ArrayList<>();
            for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
                users.add(found.get(i).fields);
            }
            return ok(map("page_data", map("total_rows", found.size()), "users", users));
        });
        b.on("/users/get_featured", req -> ok(map("items", profiles(limit(filterType(s, req, true), req)))));
        b.on("/users/get_new", req -> {
            List<User> list = filterType(s, req, false);
            list.sort(Comparator.comparing((User u) -> u.str("date_created")).reversed().thenComparing(u -> -u.id));
            return ok(profiles(limit(list, req)));
        });
        b.on("/users/view", req -> {
            User viewer = req.user();
            User u = s.users.get(req.getInt("id", viewer.id));
            if (u == null) {
                throw new Status(404);
            }
            if (u != viewer) {
                Social.guestVisit(s, viewer, u);
            }
            return ok(map("user", u.fields, "sections", Profile.sections(s, u)));
        });
    }

    static Map<String, Object> pages(Store s, int langId) {
        Map<String, Object> all = (Map<String, Object>) s.seed.get("language_pages");
        Object pages = all.get(String.valueOf(langId));
        return (Map<String, Object>) (pages != null ? pages : all.get(String.valueOf(s.defaultLanguage())));
    }

    static Object init(Store s, Req req) {
        String[] tail = req.tail("/mobile/init");
        if (tail.length > 0) {
            try {
                req.session.langId = Integer.parseInt(tail[0]);
            } catch (NumberFormatException ignored) {
                // an unknown language keeps the session's
            }
        }
        Map<String, Object> languages = new LinkedHashMap<>();
        Map<String, Object> active = null;
        for (Object o : (List<Object>) s.seed.get("languages")) {
            Map<String, Object> l = (Map<String, Object>) o;
            languages.put(String.valueOf(((Number) l.get("id")).intValue()), l);
            if (((Number) l.get("id")).intValue() == req.session.langId) {
                active = l;
            }
        }
        Map<String, Object> data = map(
                "l", pages(s, req.session.langId),
                "languages", languages,
                "language", active,
                "properties", s.seed.get("properties"),
                "modules", s.seed.get("modules"),
                "subscription_direct", Boolean.TRUE.equals(((Map<String, Object>) s.seed.get("settings")).get("subscription_direct")),
                "service_direct", Boolean.TRUE.equals(((Map<String, Object>) s.seed.get("settings")).get("service_direct")));
        User u = req.session.user();
        // the ads of the data file, unless the user's membership group hides them
        Map<String, Object> ads = (Map<String, Object>) s.seed.get("ads");
        boolean hideAds = u != null && Shop.hidesAds(s, u);
        data.put("admob_appid", ads == null || hideAds ? "" : ads.get("admob_appid"));
        data.put("interstitial_count", ads == null ? 0 : ads.get("interstitial_count"));
        data.put("admob_banners", ads == null || hideAds ? new ArrayList<>() : ads.get("admob_banners"));
        if (u != null) {
            // roles: a member also has the role of the membership's group (the client counts
            // any role but user/default as premium)
            Map<String, Object> userData = new LinkedHashMap<>(u.fields);
            String group = Shop.membership(s, u);
            userData.put("roles", group.isEmpty() ? List.of("user") : List.of("user", group));
            data.put("userData", userData);
        }
        return ok(data);
    }

    static Object heartbeat(Store s, Req req) {
        User u = req.user();
        Map<String, Object> data = new LinkedHashMap<>();
        for (String name : requestNames(req)) {
            String method = req.get("data[" + name + "][method]");
            switch (method) {
                case "backendGetIndicators": {
                    Map<String, Object> counters = new LinkedHashMap<>();
                    for (int i = 0; !req.get("data[" + name + "][indicators][" + i + "]").isEmpty(); i++) {
                        String indicator = req.get("data[" + name + "][indicators][" + i + "]");
                        counters.put(indicator, Social.indicator(s, u, indicator));
                    }
                    data.put(name, counters);
                    break;
                }
                case "backendGetAccount":
                    data.put(name, map("getAccount", map("account", u.account)));
                    break;
                default:
                    data.put(name, Social.backendRequest(s, u, name, method, req));
            }
        }
        return ok(data);
    }

    /** The names of the requests a heartbeat carries: data[NAME][method]. */
    static List<String> requestNames(Req req) {
        List<String> names = new ArrayList<>();
        for (String key : req.params.keySet()) {
            if (key.startsWith("data[") && key.endsWith("][method]")) {
                names.add(key.substring(5, key.indexOf(']')));
            }
        }
        return names;
    }

    static Object register(Store s, Req req) {
        Map<String, Object> errors = new LinkedHashMap<>();
        String email = req.get("email").trim();
        String nickname = req.get("nickname").trim();
        String password = req.get("password");
        if (nickname.isEmpty()) {
            errors.put("nickname", "Enter a nickname");
        }
        if (!email.contains("@") || email.startsWith("@") || email.endsWith("@")) {
            errors.put("email", "Enter a valid e-mail");
        } else if (s.userByEmail(email) != null) {
            errors.put("email", "This e-mail is already registered");
        }
        if (password.length() < 6) {
            errors.put("password", "The password needs at least 6 characters");
        } else if (!password.equals(req.get("repassword"))) {
            errors.put("repassword", "The passwords do not match");
        }
        if (req.get("birth_date").isEmpty()) {
            errors.put("birth_date", "Enter your birth date");
        }
        if (!errors.isEmpty()) {
            return fail(errors);
        }
        User u = s.newUser();
        u.password = password;
        for (String key : new String[] {"nickname", "email", "user_type", "looking_user_type", "birth_date",
                "age_min", "age_max", "id_country", "id_region", "id_city"}) {
            u.fields.put(key, req.get(key));
        }
        u.fields.put("activity", true);
        u.fields.put("online-status-code", 1);
        u.fields.put("online-status-name", "online");
        // -Dbackend.confirm_registration=true asks for the e-mailed code as the data file's setting does
        boolean confirm = Boolean.TRUE.equals(((Map<String, Object>) s.seed.get("settings")).get("confirm_registration"))
                || Boolean.getBoolean("backend.confirm_registration");
        if (confirm) {
            u.confirmCode = String.valueOf(100000 + (u.id * 7919) % 900000);
            System.out.println("backend mail to " + email + ": your confirmation code is " + u.confirmCode);
        }
        s.finishProfile(u);
        req.session.userId = u.id;
        // the client reads "confirm" as "the account is confirmed": true logs in, false opens the code screen
        return map("response", "success", "messages", Backend.list("Welcome, " + nickname + "!"),
                "data", map("token", req.session.token, "confirm", !confirm));
    }

    static List<User> search(Store s, Req req) {
        User me = req.session.user();
        List<User> found = new ArrayList<>();
        int ageMin = req.getInt("age_min", 0);
        int ageMax = req.getInt("age_max", 200);
        for (User u : s.users.values()) {
            if (me != null && u.id == me.id) {
                continue;
            }
            if (!req.get("user_type").isEmpty() && !req.get("user_type").equals(u.str("user_type"))) {
                continue;
            }
            int age = u.num("age");
            if (age < ageMin || age > ageMax) {
                continue;
            }
            if (!matches(s, req, "id_country", u) || !matches(s, req, "id_region", u) || !matches(s, req, "id_city", u)) {
                continue;
            }
            if ("1".equals(req.get("online_status")) && u.num("online-status-code") != 1) {
                continue;
            }
            if ("1".equals(req.get("vip")) && !Boolean.TRUE.equals(u.fields.get("is_vip"))) {
                continue;
            }
            if (!matchesFields(req, u)) {
                continue;
            }
            found.add(u);
        }
        return found;
    }

    private static boolean matches(Store s, Req req, String key, User u) {
        String want = req.get(key);
        // the search form sends the country by its code, the ids as numbers
        return want.isEmpty() || "0".equals(want) || want.equals(String.valueOf(u.num(key)))
                || ("id_country".equals(key) && want.equalsIgnoreCase(Geo.countryCode(s, u.num(key))));
    }

    /** The advanced-search fields: fe_GID=value, or fe_GID[i]=value for any of several values. */
    private static boolean matchesFields(Req req, User u) {
        Map<String, List<String>> wanted = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            if (e.getKey().startsWith("fe_") && !e.getValue().isEmpty()) {
                String gid = e.getKey().substring(3).replaceAll("\\[\\d+\\]$", "");
                wanted.computeIfAbsent(gid, k -> new ArrayList<>()).add(e.getValue());
            }
        }
        for (Map.Entry<String, List<String>> w : wanted.entrySet()) {
            Object have = null;
            for (Map<String, Object> values : u.sections.values()) {
                if (values.containsKey(w.getKey())) {
                    have = values.get(w.getKey());
                }
            }
            List<String> haveList = new ArrayList<>();
            for (Object v : have instanceof List ? (List<Object>) have : have == null ? List.of() : List.of(have)) {
                haveList.add(String.valueOf(v));
            }
            if (haveList.stream().noneMatch(w.getValue()::contains)) {
                return false;
            }
        }
        return true;
    }

    static List<User> filterType(Store s, Req req, boolean featuredOnly) {
        User me = req.session.user();
        List<User> list = new ArrayList<>();
        for (User u : s.users.values()) {
            if ((me == null || u.id != me.id)
                    && (req.get("user_type").isEmpty() || req.get("user_type").equals(u.str("user_type")))
                    && (!featuredOnly || Boolean.TRUE.equals(u.fields.get("is_highlight_in_search")))) {
                list.add(u);
            }
        }
        return list;
    }

    static List<User> limit(List<User> list, Req req) {
        int count = req.getInt("count", 50);
        return list.size() > count ? list.subList(0, count) : list;
    }

    static List<Object> profiles(List<User> users) {
        List<Object> out = new ArrayList<>();
        for (User u : users) {
            out.add(u.fields);
        }
        return out;
    }
}
