/*
 * Part of the stand-in backend (see Backend.java): the one-to-one chat. Each message is kept once
 * (from_id, to_id) and shown to each side with its own direction and contact.
 */
package backend;

import static backend.Api.map;
import static backend.Api.ok;
import static backend.Social.num;

import backend.Backend.Req;
import backend.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Chat {
    private Chat() {}

    /** The message as user me sees it. */
    static Map<String, Object> view(Store s, Map<String, Object> m, int me) {
        boolean out = num(m, "from_id") == me;
        Map<String, Object> v = new LinkedHashMap<>(m);
        v.put("dir", out ? "o" : "i");
        v.put("contact_id", out ? m.get("to_id") : m.get("from_id"));
        v.put("to_notify", !out && Boolean.TRUE.equals(m.get("is_new")));
        v.put("is_read", out || !Boolean.TRUE.equals(m.get("is_new")));
        return v;
    }

    static boolean visible(Map<String, Object> m, int me) {
        return (num(m, "from_id") == me || num(m, "to_id") == me) && !Boolean.TRUE.equals(m.get("deleted_for_" + me));
    }

    /** Me's messages with contact, oldest first; only those after fromId when it is above 0. */
    static List<Map<String, Object>> dialog(Store s, int me, int contact, int fromId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : s.table("messages")) {
            if (visible(m, me) && (num(m, "from_id") == contact || num(m, "to_id") == contact) && num(m, "id") > fromId) {
                out.add(m);
            }
        }
        return out;
    }

    /** Marks the messages me received as read and gives them as me sees them. */
    static List<Object> read(Store s, int me, List<Map<String, Object>> messages) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : messages) {
            out.add(view(s, m, me));
            if (num(m, "to_id") == me) {
                m.put("is_new", false);
            }
        }
        return out;
    }

    static Object post(Store s, Req req, String type, Map<String, Object> attach) {
        User me = req.user();
        int contact = req.getInt("id_contact", 0);
        if (s.users.get(contact) == null) {
            return map("response", "success", "data", map("errors", List.of("No such user"), "messages", List.of()));
        }
        String text = req.get("text");
        if (attach == null && text.trim().isEmpty()) {
            return map("response", "success", "data", map("errors", List.of("Write a message"), "messages", List.of()));
        }
        Map<String, Object> m = s.insert("messages", "from_id", me.id, "to_id", contact, "message", text, "type", type,
                "is_new", true, "attaches", attach == null ? List.of() : List.of(attach));
        if (attach != null) {
            attach.put("message_id", m.get("id"));
        }
        List<Object> after = read(s, me.id, dialog(s, me.id, contact, req.getInt("max_id", 0)));
        return ok(map("messages", after, "notices", List.of()));
    }

    static Map<String, Object> attach(Store s, Req req, String kind) {
        Backend.Upload up = req.files.get("attach");
        if (up == null) {
            return null;
        }
        String name = s.saveFile("chat", up.fileName, up.contentType, up.data);
        String url = s.site + "/uploads/" + name;
        Map<String, Object> thumbs = map("small", url, "middle", url, "big", url, "great", url, "hgreat", url, "vgreat", url, "grand", url);
        return map("id", s.nextId(), "user_id", req.user().id, "contact_id", req.getInt("id_contact", 0), "type", kind,
                "filename", up.fileName, "mime", up.contentType, "date_added", Store.now(),
                "file", map("status", "end", "file_url", url),
                "data_array", map("duration", req.getInt("duration", 0), "size", map("width", 0, "height", 0)),
                "format", map("thumbs", thumbs, "file_url", url));
    }

    static void register(Backend b) {
        Store s = b.store;
        b.on("/chatbox/get_contact_list", req -> {
            User me = req.user();
            Map<Integer, Map<String, Object>> last = new LinkedHashMap<>();
            Map<Integer, Integer> unread = new LinkedHashMap<>();
            for (Map<String, Object> m : s.table("messages")) {
                if (visible(m, me.id)) {
                    int contact = num(m, "from_id") == me.id ? num(m, "to_id") : num(m, "from_id");
                    last.remove(contact);
                    last.put(contact, m);
                    if (num(m, "to_id") == me.id && Boolean.TRUE.equals(m.get("is_new"))) {
                        unread.merge(contact, 1, Integer::sum);
                    }
                }
            }
            List<Object> list = new ArrayList<>();
            Map<String, Object> messages = new LinkedHashMap<>();
            List<Integer> contacts = new ArrayList<>(last.keySet());
            java.util.Collections.reverse(contacts);
            for (int contact : contacts) {
                User u = s.users.get(contact);
                if (u == null) {
                    continue;
                }
                Map<String, Object> m = last.get(contact);
                list.add(map("id", contact, "contact_id", contact, "count_new", unread.getOrDefault(contact, 0),
                        "date_update", m.get("date_added"), "contact", u.fields));
                messages.put(String.valueOf(contact), view(s, m, me.id));
            }
            return ok(map("list", list, "messages", messages));
        });
        b.on("/chatbox/get_messages", req -> {
            User me = req.user();
            List<Map<String, Object>> all = dialog(s, me.id, req.getInt("id_contact", 0), 0);
            int fromId = req.getInt("from_id", 0);
            if (fromId > 0) {
                all.removeIf(m -> num(m, "id") >= fromId);
            }
            int count = req.getInt("count", 0);
            if (count > 0 && all.size() > count) {
                all = all.subList(all.size() - count, all.size());
            }
            return ok(map("msg", read(s, me.id, all)));
        });
        b.on("/chatbox/post_message", req -> post(s, req, "text", null));
        b.on("/chatbox/upload_image", req -> post(s, req, "image", attach(s, req, "image")));
        b.on("/chatbox/upload_audio", req -> post(s, req, "audio", attach(s, req, "audio")));
        b.on("/chatbox/upload_video", req -> post(s, req, "video", attach(s, req, "video")));
        b.on("/chatbox/delete_message", req -> {
            User me = req.user();
            int id = req.getInt("message_id", 0);
            boolean everywhere = "1".equals(req.get("everywhere"));
            for (Map<String, Object> m : s.table("messages")) {
                if (num(m, "id") == id && visible(m, me.id)) {
                    if (everywhere && num(m, "from_id") == me.id) {
                        m.put("deleted_for_" + num(m, "to_id"), true);
                    }
                    m.put("deleted_for_" + me.id, true);
                }
            }
            return ok(map());
        });
        b.on("/chatbox/delete_dialog", req -> {
            User me = req.user();
            int contact = req.getInt("contact_id", 0);
            boolean all = "1".equals(req.get("is_all"));
            for (Map<String, Object> m : dialog(s, me.id, contact, 0)) {
                m.put("deleted_for_" + me.id, true);
                if (all) {
                    m.put("deleted_for_" + contact, true);
                }
            }
            return ok(map());
        });
    }

    /** The heartbeat's chat poll: the dialog's messages after from_id. */
    static Object poll(Store s, User me, String name, Req req) {
        int contact = req.getInt("data[" + name + "][contact_id]", 0);
        int fromId = req.getInt("data[" + name + "][from_id]", 0);
        return map("messages", read(s, me.id, dialog(s, me.id, contact, fromId)));
    }
}
