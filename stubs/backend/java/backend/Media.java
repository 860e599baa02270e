/*
 * Part of the stand-in backend (see Backend.java): users' galleries (photos, videos, audio), likes
 * and access to private media. A media item whose permissions are above 1 is private: other users
 * see it only once its owner approved their request.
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

final class Media {
    private Media() {}

    static boolean hasAccess(Store s, int viewer, int owner) {
        return viewer == owner || s.table("private_permissions").stream().anyMatch(r ->
                num(r, "owner_id") == owner && num(r, "user_id") == viewer && "approved".equals(r.get("status")));
    }

    /** The media item as viewer sees it. */
    static Map<String, Object> view(Store s, Map<String, Object> m, int viewer) {
        Map<String, Object> v = new LinkedHashMap<>(m);
        String url = s.site + "/uploads/" + m.get("file");
        Map<String, Object> thumbs = map("small", url, "middle", url, "big", url, "great", url, "hgreat", url, "vgreat", url, "grand", url);
        boolean allowed = num(m, "permissions") <= 1 || hasAccess(s, viewer, num(m, "id_owner"));
        v.remove("file");
        v.put("not_access", !allowed);
        v.put("media", map("mediafile", map("thumbs", allowed ? thumbs : map(), "file_url", allowed ? url : "")));
        long count = s.table("media_likes").stream().filter(r -> num(r, "media_id") == num(m, "id")).count();
        boolean mine = s.table("media_likes").stream().anyMatch(r -> num(r, "media_id") == num(m, "id") && num(r, "user_id") == viewer);
        v.put("likes", map("id", "media" + m.get("id"), "count", count, "has_mine", mine));
        return v;
    }

    static Object save(Store s, Req req, String field, String gid) {
        User me = req.user();
        Backend.Upload up = req.files.get(field);
        String[] tail = req.tail("/media/save_image");
        if ("gallery_image".equals(gid) && tail.length > 0) {
            Map<String, Object> m = find(s, Integer.parseInt(tail[0]));
            if (m == null || num(m, "id_owner") != me.id) {
                return Api.fail(List.of("No such photo"));
            }
            if (up != null) {
                m.put("file", s.saveFile("media", up.fileName, up.contentType, up.data));
            }
            m.put("description", req.get("description"));
            m.put("permissions", req.getInt("permissions", num(m, "permissions")));
            return ok(view(s, m, me.id));
        }
        if (up == null || up.data.length == 0) {
            return Api.fail(List.of("Choose a file"));
        }
        Map<String, Object> m = s.insert("media", "id_owner", me.id, "upload_gid", gid, "fname", up.fileName,
                "description", req.get("description"), "permissions", req.getInt("permissions", 1),
                "date_add", Store.now(), "is_adult", false, "is_spam_marked", false,
                "file", s.saveFile("media", up.fileName, up.contentType, up.data));
        return ok(view(s, m, me.id));
    }

    static Map<String, Object> find(Store s, int id) {
        for (Map<String, Object> m : s.table("media")) {
            if (num(m, "id") == id) {
                return m;
            }
        }
        return null;
    }

    static void register(Backend b) {
        Store s = b.store;
        b.on("/media/get_list", req -> {
            User me = req.user();
            int owner = req.getInt("user_id", me.id);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : s.table("media")) {
                if (num(m, "id_owner") == owner) {
                    rows.add(0, m);
                }
            }
            List<Object> media = new ArrayList<>();
            for (Map<String, Object> m : Social.page(rows, req, 20)) {
                media.add(view(s, m, me.id));
            }
            return map("response", "success", "private_status", hasAccess(s, me.id, owner),
                    "data", map("media_count", rows.size(), "media", media));
        });
        b.on("/media/save_image", req -> save(s, req, "multiUpload", "gallery_image"));
        b.on("/media/save_image/*", req -> save(s, req, "multiUpload", "gallery_image"));
        b.on("/media/save_video", req -> save(s, req, "videofile", "gallery_video"));
        b.on("/audio_uploads/save_audio", req -> save(s, req, "audiofile", "gallery_audio"));
        b.on("/media/delete_media", req -> {
            User me = req.user();
            int id = req.getInt("id", 0);
            boolean removed = s.table("media").removeIf(m -> num(m, "id") == id && num(m, "id_owner") == me.id);
            return ok(map("status", removed ? 1 : 0));
        });
        b.on("/media/getPhoto", req -> {
            Map<String, Object> m = find(s, req.getInt("id", 0));
            if (m == null) {
                throw new Backend.Status(404);
            }
            return ok(view(s, m, req.user().id));
        });
        b.on("/media/rotate/*", req -> {
            Map<String, Object> m = find(s, Integer.parseInt(req.tail("/media/rotate")[0]));
            if (m == null || num(m, "id_owner") != req.user().id) {
                return Api.fail(List.of("No such photo"));
            }
            m.put("rotation", (num(m, "rotation") + Integer.parseInt(req.tail("/media/rotate")[1]) + 360) % 360);
            return ok(view(s, m, req.user().id));
        });
        b.on("/media/recrop", req -> {
            Map<String, Object> m = find(s, req.getInt("upload_id", 0));
            if (m == null || num(m, "id_owner") != req.user().id) {
                return Api.fail(List.of("No such photo"));
            }
            m.put("crop", req.get("data[x1]") + "," + req.get("data[y1]") + "," + req.get("data[width]") + "," + req.get("data[height]"));
            return ok(view(s, m, req.user().id));
        });
        b.on("/likes/like", req -> {
            User me = req.user();
            int mediaId = Integer.parseInt(req.get("like_id").replaceAll("\\D", "0"));
            s.table("media_likes").removeIf(r -> num(r, "media_id") == mediaId && num(r, "user_id") == me.id);
            if ("like".equals(req.get("action"))) {
                s.insert("media_likes", "media_id", mediaId, "user_id", me.id);
            }
            long count = s.table("media_likes").stream().filter(r -> num(r, "media_id") == mediaId).count();
            return map("response", true, "count", count);
        });
        b.on("/media/request_permissions", req -> {
            User me = req.user();
            int owner = req.getInt("user_id", 0);
            if (s.users.get(owner) == null || owner == me.id) {
                return Api.fail(List.of("No such user"));
            }
            s.table("private_permissions").removeIf(r -> num(r, "owner_id") == owner && num(r, "user_id") == me.id);
            s.insert("private_permissions", "owner_id", owner, "user_id", me.id, "media_id", 0,
                    "message", req.get("message"), "status", "pending");
            return ok(map());
        });
        // "permissions": who asked me for my private media (pending, approved); "requests": whom I
        // asked for theirs. Each row's user is the other side.
        b.on("/media/private_permissions", req -> {
            User me = req.user();
            boolean requests = "requests".equals(req.get("type"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> r : s.table("private_permissions")) {
                if (num(r, requests ? "user_id" : "owner_id") == me.id) {
                    rows.add(r);
                }
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> r : Social.page(rows, req, 20)) {
                Map<String, Object> v = new LinkedHashMap<>(r);
                User u = s.users.get(num(r, requests ? "owner_id" : "user_id"));
                v.put("user", u == null ? null : u.fields);
                out.add(v);
            }
            return map("response", "success", "permissions", out, "permissions_count", rows.size());
        });
        // the client names the permission's id user_id
        b.on("/media/accept_private_permissions", req -> {
            int me = req.user().id;
            int id = req.getInt("user_id", 0);
            for (Map<String, Object> r : s.table("private_permissions")) {
                if (num(r, "owner_id") == me && num(r, "id") == id) {
                    r.put("status", "approved");
                    return ok(map());
                }
            }
            return Api.fail(List.of("No such request"));
        });
        b.on("/media/delete_private_permissions", req -> {
            int me = req.user().id;
            int id = req.getInt("user_id", 0);
            boolean removed = s.table("private_permissions").removeIf(r -> num(r, "owner_id") == me && num(r, "id") == id);
            return removed ? ok(map()) : Api.fail(List.of("No such request"));
        });
    }
}
