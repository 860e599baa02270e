/*
 * Part of the stand-in backend (see Backend.java): profile sections from the field editor's forms
 * in the data file, with each user's values.
 */
package backend;

import backend.Store.User;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
final class Profile {
    private Profile() {}

    /** The user's profile sections (gid -> section with its fields and the user's values). */
    static Map<String, Object> sections(Store s, User u) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Object o : (List<Object>) s.seed.get("sections")) {
            Map<String, Object> section = (Map<String, Object>) o;
            String gid = String.valueOf(section.get("gid"));
            Map<String, Object> copy = new LinkedHashMap<>(section);
            Map<String, Object> values = u.sections.getOrDefault(gid, Map.of());
            copy.put("fields", fields((Map<String, Object>) section.get("fields"), values));
            out.put(gid, copy);
        }
        return out;
    }

    static Map<String, Object> form(Store s, String gid) {
        for (Object o : (List<Object>) s.seed.get("sections")) {
            Map<String, Object> section = (Map<String, Object>) o;
            if (gid.equals(section.get("gid"))) {
                return (Map<String, Object>) section.get("fields");
            }
        }
        return null;
    }

    private static final String[] BASE_FIELDS = {"nickname", "fname", "sname", "looking_user_type", "user_type",
        "age_min", "age_max", "birth_date", "id_country", "id_region", "id_city"};

    static void register(Backend b) {
        Store s = b.store;
        // field-editor forms: every field of the profile sections (registration_form), or those one can
        // search by (advanced_search: the select and checkbox fields)
        b.on("/field_editor/form", req -> {
            String gid = req.get("gid");
            List<Object> data = new java.util.ArrayList<>();
            for (Object o : (List<Object>) s.seed.get("sections")) {
                Map<String, Object> section = (Map<String, Object>) o;
                Map<String, Object> fields = fields((Map<String, Object>) section.get("fields"), Map.of());
                for (Object f : fields.values()) {
                    Map<String, Object> field = (Map<String, Object>) f;
                    boolean searchable = "select".equals(field.get("field_type")) || "checkbox".equals(field.get("field_type"));
                    if ("registration_form".equals(gid) || ("advanced_search".equals(gid) && searchable)) {
                        field.put("section", section.get("gid"));
                        data.add(Api.map("type", "field", "field_content", field,
                                "settings", Api.map("search_type", searchable ? "select" : "text", "view_type", field.get("field_type"))));
                    }
                }
            }
            if (!"registration_form".equals(gid) && !"advanced_search".equals(gid)) {
                return Api.fail(List.of("No such form"));
            }
            return Api.map("response", "success", "fields", Api.map("field_data", data));
        });
        registerAvatar(b);
        b.on("/users/profile", req -> {
            User u = req.user();
            Map<String, Object> form = form(s, req.get("section"));
            if (form == null) {
                return Api.fail(List.of("No such section"));
            }
            return Api.ok(Api.map("fields_data", fields(form, u.sections.getOrDefault(req.get("section"), Map.of()))));
        });
        b.on("/users/save", req -> {
            User u = req.user();
            Backend.Upload icon = req.files.get("user_icon");
            if (icon != null) {
                u.fields.put("logo_file", s.saveFile("logo", icon.fileName, icon.contentType, icon.data));
            } else if ("1".equals(req.get("user_icon_delete"))) {
                u.fields.put("logo_file", "");
                u.fields.put("activity", false); // a user without a photo leaves the search
            } else {
                String section = req.get("section");
                Map<String, Object> form = form(s, section);
                // "view": the welcome wizard saves every field of the registration form, each in its section
                List<String> gids = new java.util.ArrayList<>();
                for (Object o : (List<Object>) s.seed.get("sections")) {
                    String gid = String.valueOf(((Map<String, Object>) o).get("gid"));
                    if (gid.equals(section) || "view".equals(section)) {
                        gids.add(gid);
                    }
                }
                if (!gids.isEmpty()) {
                    for (String gid : gids) {
                        form = form(s, gid);
                        Map<String, Object> values = u.sections.computeIfAbsent(gid, k -> new LinkedHashMap<>());
                        for (String field : form.keySet()) {
                            if (req.params.containsKey(field)) {
                                values.put(field, req.get(field));
                            } else if (req.params.containsKey(field + "[0]")) {
                                List<String> items = new java.util.ArrayList<>();
                                for (int i = 0; req.params.containsKey(field + "[" + i + "]"); i++) {
                                    items.add(req.get(field + "[" + i + "]"));
                                }
                                values.put(field, items);
                            }
                        }
                    }
                } else {
                    if (req.params.containsKey("nickname") && req.get("nickname").trim().isEmpty()) {
                        return Api.fail(Api.map("nickname", "Enter a nickname"));
                    }
                    for (String key : BASE_FIELDS) {
                        if (req.params.containsKey(key)) {
                            u.fields.put(key, req.get(key));
                        }
                    }
                }
            }
            s.finishProfile(u);
            return Api.ok(Api.map("user", u.fields, "sections", sections(s, u)));
        });
    }

    /** The avatar's editing: the picture to crop, the crop box and the turn the owner chose. */
    static void registerAvatar(Backend b) {
        Store s = b.store;
        b.on("/users/load_avatar", req -> Api.ok(Api.map("image_url", req.user().str("user_logo"))));
        b.on("/users/recropAvatar", req -> {
            User u = req.user();
            if (u.str("logo_file").isEmpty() || req.getInt("width", 0) <= 0) {
                return Api.fail(List.of("No photo to crop"));
            }
            u.fields.put("logo_crop", req.get("x1") + "," + req.get("y1") + "," + req.get("width") + "," + req.get("height"));
            return Api.ok(Api.map("user", u.fields));
        });
        b.on("/users/photoRotate/*", req -> {
            User u = req.user();
            if (u.str("logo_file").isEmpty()) {
                return Api.fail(List.of("No photo to rotate"));
            }
            int turn = Integer.parseInt(req.tail("/users/photoRotate")[0]);
            u.fields.put("logo_rotation", ((u.fields.get("logo_rotation") instanceof Number
                    ? ((Number) u.fields.get("logo_rotation")).intValue() : 0) + turn + 360) % 360);
            return Api.ok(Api.map("user", u.fields));
        });
        // what still keeps the user out of search while the logo waits for moderation: nothing here,
        // unless the profile lacks a logo or a nickname
        b.on("/users/checkAvailableUserActivation", req -> {
            User u = req.user();
            Map<String, Object> missing = new LinkedHashMap<>();
            if (u.str("logo_file").isEmpty()) {
                missing.put("logo", "logo");
            }
            if (u.str("nickname").isEmpty()) {
                missing.put("nickname", "nickname");
            }
            return Api.ok(Api.map("fields", missing));
        });
    }

    static Map<String, Object> fields(Map<String, Object> form, Map<String, Object> values) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : form.entrySet()) {
            Map<String, Object> field = new LinkedHashMap<>((Map<String, Object>) e.getValue());
            field.put("field_name", e.getKey());
            field.put("gid", e.getKey());
            Object v = values.get(e.getKey());
            if (v != null) {
                field.put("value", v);
                if ("select".equals(field.get("field_type"))) {
                    field.put("value_int", v);
                    Map<String, Object> options = (Map<String, Object>) field.get("options");
                    Object name = options == null ? null : ((Map<String, Object>) options.get("option")).get(String.valueOf(v));
                    field.put("value", name == null ? v : name);
                }
            }
            out.put(e.getKey(), field);
        }
        return out;
    }
}
