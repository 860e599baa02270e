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
