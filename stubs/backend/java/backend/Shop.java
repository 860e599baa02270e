/*
 * Part of the stand-in backend (see Backend.java): paid services, memberships, payments and
 * withdrawals. The server never marks anything paid by itself: a web payment stays pending, an
 * in-app purchase is refused, and only the account balance (which only a test's own call, or a
 * payment it marks paid, raises) pays for a service or gift.
 */
package backend;

import static backend.Api.map;
import static backend.Api.ok;
import static backend.Social.num;

import backend.Backend.Req;
import backend.Store.User;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class Shop {
    private Shop() {}

    static List<Map<String, Object>> seedList(Store s, String name) {
        return (List<Map<String, Object>>) (List<?>) s.seed.get(name);
    }

    static Map<String, Object> byGid(Store s, String list, String gid) {
        for (Map<String, Object> m : seedList(s, list)) {
            if (gid.equals(m.get("gid"))) {
                return m;
            }
        }
        return null;
    }

    /** The user's active membership group gid, or "" for none. */
    static String membership(Store s, User u) {
        String now = Store.now();
        for (Map<String, Object> r : Social.rows(s, "memberships", "user_id", u.id)) {
            if (String.valueOf(r.get("date_expires")).compareTo(now) > 0) {
                return String.valueOf(r.get("group_gid"));
            }
        }
        return "";
    }

    /** Whether the user's membership group is one that hides the ads. */
    static boolean hidesAds(Store s, User u) {
        Map<String, Object> group = byGid(s, "groups", membership(s, u));
        return group != null && Boolean.TRUE.equals(group.get("hide_ads"));
    }

    /** Whether the user may use a paid feature (a module of the data file's paid_access). */
    static boolean allowed(Store s, User u, String feature) {
        List<Object> paid = (List<Object>) s.seed.get("paid_access");
        return paid == null || !paid.contains(feature) || !membership(s, u).isEmpty();
    }

    /** A test's own call: the payment is made, as the payment system would report it. */
    public static void markPaid(Store s, int paymentId) {
        synchronized (s) {
            for (Map<String, Object> p : s.table("payments")) {
                if (num(p, "id") == paymentId && "pending".equals(p.get("status"))) {
                    p.put("status", "paid");
                    User u = s.users.get(num(p, "user_id"));
                    if ("account".equals(p.get("type"))) {
                        u.account += ((Number) p.get("amount")).doubleValue();
                    } else if ("service".equals(p.get("type"))) {
                        buyService(s, u, String.valueOf(p.get("gid")));
                    } else if ("membership".equals(p.get("type"))) {
                        join(s, u, String.valueOf(p.get("gid")), num(p, "period_id"));
                    }
                }
            }
        }
    }

    /** A test's own call: money on the user's account. */
    public static void addMoney(Store s, int userId, double amount) {
        synchronized (s) {
            s.users.get(userId).account += amount;
        }
    }

    static void buyService(Store s, User u, String gid) {
        Map<String, Object> service = byGid(s, "services", gid);
        s.insert("user_services", "user_id", u.id, "gid", gid, "name", service.get("name"), "status", 0,
                "date_expires", LocalDateTime.now().plusDays(30).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
    }

    static void join(Store s, User u, String groupGid, int periodId) {
        Map<String, Object> group = byGid(s, "groups", groupGid);
        int days = 30;
        for (Object p : (List<Object>) group.get("periods")) {
            if (((Number) ((Map<String, Object>) p).get("id")).intValue() == periodId) {
                days = ((Number) ((Map<String, Object>) p).get("period")).intValue();
            }
        }
        s.table("memberships").removeIf(r -> num(r, "user_id") == u.id);
        s.insert("memberships", "user_id", u.id, "group_gid", groupGid,
                "date_expires", LocalDateTime.now().plusDays(days).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        // the member's roles name the group (the app counts any role but user/default as premium)
        u.fields.put("roles", new ArrayList<>(List.of("user", groupGid)));
        u.fields.put("premium_left", days);
    }

    static Map<String, Object> service(Store s, User u, Map<String, Object> service) {
        Map<String, Object> out = new LinkedHashMap<>(service);
        boolean bought = Social.rows(s, "user_services", "user_id", u.id).stream().anyMatch(r -> service.get("gid").equals(r.get("gid")));
        out.put("is_purchased", bought);
        out.put("status", 1);
        return out;
    }

    static Map<String, Object> group(Store s, User u, Map<String, Object> g, int langId) {
        Map<String, Object> out = new LinkedHashMap<>(g);
        out.put("name_" + langId, g.get("current_name"));
        out.put("description_" + langId, g.get("current_description"));
        out.put("is_purchased", g.get("gid").equals(membership(s, u)));
        return out;
    }

    static Object pay(Store s, Req req, String type, String gid, double amount, int periodId) {
        Map<String, Object> p = s.insert("payments", "user_id", req.user().id, "type", type, "gid", gid,
                "amount", amount, "period_id", periodId, "status", "pending");
        return s.site + "/payment?id=" + p.get("id");
    }

    static void register(Backend b) {
        Store s = b.store;
        b.on("/services/buy_list", req -> {
            User me = req.user();
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> m : seedList(s, "services")) {
                list.add(service(s, me, m));
            }
            return ok(list);
        });
        b.on("/services/get", req -> {
            Map<String, Object> m = byGid(s, "services", req.get("gid"));
            if (m == null) {
                throw new Backend.Status(404);
            }
            return ok(service(s, req.user(), m));
        });
        b.on("/services/my", req -> {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map<String, Object> r : Social.rows(s, "user_services", "user_id", req.user().id)) {
                out.put(String.valueOf(r.get("id")), r);
            }
            return ok(out);
        });
        b.on("/services/user_service_activate", req -> {
            User me = req.user();
            int id = req.getInt("id_user_service", 0);
            for (Map<String, Object> r : Social.rows(s, "user_services", "user_id", me.id)) {
                if (num(r, "id") == id) {
                    r.put("status", 1);
                    if ("user_activate_in_search".equals(r.get("gid"))) {
                        me.fields.put("is_highlight_in_search", true);
                    }
                    return map("response", "success", "messages", List.of("The service is active"));
                }
            }
            return Api.fail(List.of("No such service"));
        });
        b.on("/services/form", req -> {
            User me = req.user();
            Map<String, Object> m = byGid(s, "services", req.get("service_gid"));
            if (m == null) {
                return Api.fail(List.of("No such service"));
            }
            double price = ((Number) m.get("price")).doubleValue();
            if ("account".equals(req.get("payment_type"))) {
                if (me.account < price) {
                    return Api.fail(List.of("Not enough money on your account"));
                }
                me.account -= price;
                buyService(s, me, req.get("service_gid"));
                return map("response", "success", "messages", List.of("The service is bought"), "data", map("price", price));
            }
            return map("response", "success", "messages", List.of(), "payment_url", pay(s, req, "service", req.get("service_gid"), price, 0));
        });
        b.on("/users/isActiveService", req -> {
            User me = req.user();
            boolean active = Social.rows(s, "user_services", "user_id", me.id).stream()
                    .anyMatch(r -> req.get("gid").equals(r.get("gid")) && num(r, "status") == 1);
            return map("response", "success", "data", map("is_active", active));
        });
        b.on("/users/available_user_activate_in_search", req -> {
            User me = req.user();
            boolean bought = Social.rows(s, "user_services", "user_id", me.id).stream()
                    .anyMatch(r -> "user_activate_in_search".equals(r.get("gid")));
            return ok(map("available", bought, "content_buy_block", !bought));
        });
        b.on("/access_permissions/index", req -> {
            User me = req.user();
            Map<String, Object> groups = new LinkedHashMap<>();
            Map<String, Object> mine = new LinkedHashMap<>();
            for (Map<String, Object> g : seedList(s, "groups")) {
                groups.put(String.valueOf(g.get("gid")), group(s, me, g, req.session.langId));
                if (g.get("gid").equals(membership(s, me))) {
                    mine.put(String.valueOf(g.get("gid")), group(s, me, g, req.session.langId));
                }
            }
            return ok(map("groups", groups, "user_groups", mine));
        });
        b.on("/access_permissions/groupPage/*", req -> {
            Map<String, Object> g = byGid(s, "groups", req.tail("/access_permissions/groupPage")[0]);
            if (g == null) {
                throw new Backend.Status(404);
            }
            return ok(group(s, req.user(), g, req.session.langId));
        });
        b.on("/access_permissions/payment", req -> {
            Map<String, Object> g = byGid(s, "groups", req.get("group_gid"));
            if (g == null) {
                return Api.fail(List.of("No such membership"));
            }
            double price = 0;
            for (Object p : (List<Object>) g.get("periods")) {
                if (((Number) ((Map<String, Object>) p).get("id")).intValue() == req.getInt("period_id", 0)) {
                    price = ((Number) ((Map<String, Object>) p).get("price")).doubleValue();
                }
            }
            return map("response", "success", "payment_url", pay(s, req, "membership", req.get("group_gid"), price, req.getInt("period_id", 0)));
        });
        b.on("/payments/get_currencies", req -> map("response", "success", "currencies", s.seed.get("currencies")));
        b.on("/payments/send", req -> {
            double amount;
            try {
                amount = Double.parseDouble(req.get("amount"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0) {
                return Api.fail(List.of("Enter an amount"));
            }
            String url = String.valueOf(pay(s, req, "account", "", amount, 0));
            String id = url.substring(url.indexOf("id=") + 3);
            return map("response", "success", "payment_url", url, "payment", map("payment_data", map("id_payment", Integer.parseInt(id))));
        });
        b.on("/payments/withdrawal", req -> {
            User me = req.user();
            double amount;
            try {
                amount = Double.parseDouble(req.get("amount"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0 || amount > me.account) {
                return Api.fail(List.of(amount <= 0 ? "Enter an amount" : "Not enough money on your account"));
            }
            s.insert("withdrawals", "user_id", me.id, "amount", amount, "comment", req.get("comment"), "status", 0,
                    "date_created", Store.now());
            return map("response", "success", "messages", List.of("Your request was sent"));
        });
        b.on("/payments/withdrawals", req -> {
            List<Map<String, Object>> rows = Social.rows(s, "withdrawals", "user_id", req.user().id);
            return map("response", "success", "requests", Social.page(rows, req, 20), "total", rows.size());
        });
        b.on("/mobile/productList/android", req -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> m : seedList(s, "products")) {
                if (req.get("model").isEmpty() || req.get("model").equals(m.get("model"))) {
                    list.add(m);
                }
            }
            return ok(list);
        });
        b.on("/mobile/verifyPurchase/android", req -> Api.fail(List.of("The purchase could not be verified")));
    }
}
