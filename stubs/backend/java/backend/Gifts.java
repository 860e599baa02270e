/*
 * Part of the stand-in backend (see Backend.java): kisses, winks and virtual gifts between users.
 * A gift is paid from the sender's balance; with too little on it the gift is refused.
 */
package backend;

import static backend.Api.map;
import static backend.Api.ok;
import static backend.Social.num;

import backend.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
final class Gifts {
    private Gifts() {}

    static Map<String, Object> seedItem(Store s, String list, int id) {
        for (Object o : (List<Object>) s.seed.get(list)) {
            Map<String, Object> m = (Map<String, Object>) o;
            if (((Number) m.get("id")).intValue() == id) {
                return m;
            }
        }
        return null;
    }

    static Map<String, Object> gift(Store s, Map<String, Object> g, Map<String, Object> row) {
        String url = s.site + "/uploads/seed/gift-" + g.get("id") + ".png";
        Map<String, Object> out = map("id", row == null ? g.get("id") : row.get("id"), "price", g.get("price"),
                "fk_currency_gid", "USD", "img_thumb", url, "mediafile", map("file_url", url));
        if (row != null) {
            User sender = s.users.get(num(row, "from_id"));
            out.put("status", row.get("status"));
            out.put("fk_sender_id", row.get("from_id"));
            out.put("comment", row.get("comment"));
            out.put("receipt_date", row.get("date_added"));
            out.put("sender", map("name", sender == null ? "" : sender.str("nickname"), "logo", sender == null ? "" : sender.str("user_logo")));
        }
        return out;
    }

    static void register(Backend b) {
        Store s = b.store;
        // kisses
        b.on("/kisses/getKisses/*", req -> {
            req.user();
            List<Object> kisses = new ArrayList<>();
            for (Object o : (List<Object>) s.seed.get("kisses")) {
                kisses.add(o);
            }
            return map("response", true, "data", map("kisses", kisses));
        });
        b.on("/kisses/setKisses", req -> {
            User me = req.user();
            int to = req.getInt("object_id", 0);
            if (s.users.get(to) == null || seedItem(s, "kisses", req.getInt("kiss", 0)) == null) {
                return map("response", false, "message", "Choose a kiss");
            }
            Map<String, Object> kiss = seedItem(s, "kisses", req.getInt("kiss", 0));
            s.insert("kisses", "user_id", me.id, "object_id", to, "to_id", to, "image", kiss.get("image"),
                    "message", req.get("message"), "date_created", Store.now(), "is_new", true);
            return map("response", true, "message", "Your kiss was sent");
        });
        b.on("/kisses/index/*", req -> {
            User me = req.user();
            String[] tail = req.tail("/kisses/index");
            String type = tail.length > 0 ? tail[0] : "inbox";
            boolean outbox = "outbox".equals(type);
            List<Map<String, Object>> rows = Social.rows(s, "kisses", outbox ? "user_id" : "object_id", me.id);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> r : rows) {
                User other = s.users.get(num(r, outbox ? "object_id" : "user_id"));
                Map<String, Object> v = new java.util.LinkedHashMap<>(r);
                v.put("user", other == null ? null : other.fields);
                list.add(0, v);
                if (!outbox) {
                    r.put("is_new", false);
                }
            }
            return map("response", true, "data", map("count", list.size(), "list", list));
        });
        // winks
        b.on("/winks/send", req -> {
            User me = req.user();
            int to = req.getInt("user_id", 0);
            if (s.users.get(to) == null || to == me.id) {
                return Api.fail(List.of("No such user"));
            }
            s.table("winks").removeIf(r -> num(r, "id_from") == me.id && num(r, "to_id") == to);
            s.insert("winks", "id_from", me.id, "to_id", to, "type", "new", "date_created", Store.now(), "is_new", true);
            // winking back answers the other's wink
            for (Map<String, Object> r : s.table("winks")) {
                if (num(r, "id_from") == to && num(r, "to_id") == me.id) {
                    r.put("type", "replied");
                }
            }
            return ok(map());
        });
        b.on("/winks/reply/ignored", req -> {
            User me = req.user();
            int from = req.getInt("user_id", 0);
            for (Map<String, Object> r : s.table("winks")) {
                if (num(r, "id_from") == from && num(r, "to_id") == me.id) {
                    r.put("type", "ignored");
                    r.put("is_new", false);
                }
            }
            return ok(map());
        });
        b.on("/winks/index/*", req -> {
            User me = req.user();
            List<Object> winks = new ArrayList<>();
            for (Map<String, Object> r : Social.rows(s, "winks", "to_id", me.id)) {
                if ("ignored".equals(r.get("type"))) {
                    continue;
                }
                User from = s.users.get(num(r, "id_from"));
                Map<String, Object> v = new java.util.LinkedHashMap<>(r);
                v.put("from", from == null ? null : from.fields);
                winks.add(0, v);
                r.put("is_new", false);
            }
            return map("response", "success", "count", winks.size(), "winks", winks);
        });
        // gifts
        b.on("/virtual_gifts/getGifts/*", req -> {
            req.user();
            List<Object> gifts = new ArrayList<>();
            for (Object o : (List<Object>) s.seed.get("gifts")) {
                gifts.add(gift(s, (Map<String, Object>) o, null));
            }
            return map("access", true, "data", map("gifts", gifts));
        });
        b.on("/virtual_gifts/sendGiftPayment/*", req -> {
            User me = req.user();
            String[] tail = req.tail("/virtual_gifts/sendGiftPayment");
            User to = s.users.get(Integer.parseInt(tail[0]));
            Map<String, Object> g = seedItem(s, "gifts", Integer.parseInt(tail[1]));
            if (to == null || g == null) {
                return map("access", true, "errors", List.of("Choose a gift"));
            }
            double price = ((Number) g.get("price")).doubleValue();
            if (me.account < price) {
                return map("access", true, "errors", List.of("Not enough money on your account"));
            }
            me.account -= price;
            s.insert("gifts", "gift_id", g.get("id"), "from_id", me.id, "to_id", to.id, "comment", req.get("comment"),
                    "is_private", req.get("is_private"), "status", "new", "is_new", true);
            return map("access", true, "message", "Your gift was sent");
        });
        b.on("/virtual_gifts/getUserGifts/*", req -> {
            User me = req.user();
            List<Object> gifts = new ArrayList<>();
            for (Map<String, Object> r : Social.rows(s, "gifts", "to_id", me.id)) {
                if (!"declined".equals(r.get("status"))) {
                    gifts.add(0, gift(s, seedItem(s, "gifts", num(r, "gift_id")), r));
                }
                r.put("is_new", false);
            }
            return map("access", true, "data", map("count", gifts.size(), "gifts", gifts));
        });
        b.on("/virtual_gifts/userGiftStatus/*", req -> {
            User me = req.user();
            String[] tail = req.tail("/virtual_gifts/userGiftStatus");
            int id = Integer.parseInt(tail[0]);
            for (Map<String, Object> r : s.table("gifts")) {
                if (num(r, "id") == id && num(r, "to_id") == me.id) {
                    r.put("status", "approved".equals(tail[1]) ? "approved" : "declined");
                    return map("access", true, "message", "approved".equals(tail[1]) ? "Gift accepted" : "Gift declined");
                }
            }
            return map("access", true, "errors", List.of("No such gift"));
        });
    }
}
