/*
 * Part of the stand-in backend (see Backend.java): the server's state, kept in memory for the run
 * and started from the plain data file stubs/backend/data/seed.json.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {
    public static final class Session {
        final String token;
        int userId;
        int langId;
        final Store store;

        Session(Store store, String token, int langId) {
            this.store = store;
            this.token = token;
            this.langId = langId;
        }

        public User user() {
            return userId > 0 ? store.users.get(userId) : null;
        }
    }

    /** A user: the profile fields the app reads, plus what only the server knows. */
    public static final class User {
        public final int id;
        public String password;
        public String confirmCode;
        public final Map<String, Object> fields = new LinkedHashMap<>();
        public final Map<String, Map<String, Object>> sections = new LinkedHashMap<>();
        public double account;

        User(int id) {
            this.id = id;
        }

        public String str(String key) {
            Object v = fields.get(key);
            return v == null ? "" : String.valueOf(v);
        }

        public int num(String key) {
            Object v = fields.get(key);
            if (v instanceof Number) {
                return ((Number) v).intValue();
            }
            try {
                return Integer.parseInt(String.valueOf(v));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public static final class StoredFile {
        public final String contentType;
        public final byte[] data;

        StoredFile(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String site;
    public final Map<String, Object> seed;
    public final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private int nextId = 1;

    private Store(String site, Map<String, Object> seed) {
        this.site = site;
        this.seed = seed;
    }

    @SuppressWarnings("unchecked")
    public static Store load(File seedFile, String site) throws IOException {
        Map<String, Object> seed = new Gson().fromJson(
                Files.readString(seedFile.toPath(), StandardCharsets.UTF_8),
                new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
        Store store = new Store(site, seed);
        for (Object o : (List<Object>) seed.get("users")) {
            Map<String, Object> m = (Map<String, Object>) o;
            User u = store.newUser();
            u.password = String.valueOf(m.remove("password"));
            Object sections = m.remove("sections");
            if (sections instanceof Map) {
                for (Map.Entry<String, Object> e : ((Map<String, Object>) sections).entrySet()) {
                    u.sections.put(e.getKey(), new LinkedHashMap<>((Map<String, Object>) e.getValue()));
                }
            }
            u.fields.putAll(m);
            store.finishProfile(u);
        }
        // the users' gallery items: the owner by e-mail, the picture a seed image
        for (Object o : (List<Object>) seed.getOrDefault("media", List.of())) {
            Map<String, Object> m = (Map<String, Object>) o;
            String file = String.valueOf(m.get("file"));
            store.insert("media", "id_owner", store.userByEmail(String.valueOf(m.get("owner"))).id,
                    "upload_gid", "gallery_image", "fname", file.substring(file.lastIndexOf('/') + 1),
                    "description", m.get("description"), "permissions", ((Number) m.get("permissions")).intValue(),
                    "date_add", now(), "is_adult", false, "is_spam_marked", false, "file", file);
        }
        // who asked the owners for their private media, and whom they let see it
        for (Object o : (List<Object>) seed.getOrDefault("private_permissions", List.of())) {
            Map<String, Object> r = (Map<String, Object>) o;
            store.insert("private_permissions", "owner_id", store.userByEmail(String.valueOf(r.get("owner"))).id,
                    "user_id", store.userByEmail(String.valueOf(r.get("user"))).id, "media_id", 0,
                    "message", r.get("message"), "status", r.get("status"));
        }
        return store;
    }

    /** A table of rows (guests, messages, kisses, ...), made on first use. */
    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds a row with a new id and the time it was made. */
    public Map<String, Object> insert(String table, Object... kv) {
        Map<String, Object> row = Api.map(kv);
        row.put("id", nextId());
        row.put("date_added", now());
        table(table).add(row);
        return row;
    }

    public synchronized int nextId() {
        return nextId++;
    }

    public User newUser() {
        User u = new User(nextId());
        u.fields.put("id", u.id);
        u.fields.put("date_created", now());
        users.put(u.id, u);
        return u;
    }

    /** Fills the fields that follow from others: age, names of types, location, logo urls. */
    public void finishProfile(User u) {
        String birth = u.str("birth_date");
        if (!birth.isEmpty()) {
            try {
                u.fields.put("age", Period.between(LocalDate.parse(birth), LocalDate.now()).getYears());
            } catch (RuntimeException ignored) {
                // a birth date the server can't read leaves the age as it was
            }
        }
        u.fields.put("user_type_str", typeName(u.str("user_type")));
        u.fields.put("looking_user_type_str", typeName(u.str("looking_user_type")));
        String logo = u.str("logo_file");
        String url = logo.isEmpty() ? "" : site + "/uploads/" + logo;
        u.fields.put("user_logo", url);
        Map<String, Object> thumbs = new LinkedHashMap<>();
        for (String size : new String[] {"small", "middle", "big", "great", "grand"}) {
            thumbs.put(size, url);
        }
        Map<String, Object> logoMedia = new LinkedHashMap<>();
        logoMedia.put("thumbs", thumbs);
        logoMedia.put("file_url", url);
        Map<String, Object> media = new LinkedHashMap<>();
        media.put("user_logo", logoMedia);
        u.fields.put("media", media);
        u.fields.put("thumbs", thumbs);
        u.fields.computeIfPresent("id_country", (key, country) -> Geo.countryId(this, country));
        u.fields.put("location", locationName(u.num("id_country"), u.num("id_region"), u.num("id_city")));
    }

    @SuppressWarnings("unchecked")
    public String typeName(String code) {
        Map<String, Object> types = (Map<String, Object>) seed.get("user_types");
        Object name = types == null ? null : types.get(code);
        return name == null ? "" : String.valueOf(name);
    }

    @SuppressWarnings("unchecked")
    public String locationName(int country, int region, int city) {
        List<String> parts = new ArrayList<>();
        for (Object c : (List<Object>) seed.get("countries")) {
            Map<String, Object> cm = (Map<String, Object>) c;
            if (((Number) cm.get("id")).intValue() != country) {
                continue;
            }
            for (Object r : (List<Object>) cm.get("regions")) {
                Map<String, Object> rm = (Map<String, Object>) r;
                if (((Number) rm.get("id")).intValue() != region) {
                    continue;
                }
                for (Object ci : (List<Object>) rm.get("cities")) {
                    Map<String, Object> cim = (Map<String, Object>) ci;
                    if (((Number) cim.get("id")).intValue() == city) {
                        parts.add(String.valueOf(cim.get("name")));
                    }
                }
                parts.add(String.valueOf(rm.get("name")));
            }
            parts.add(String.valueOf(cm.get("name")));
        }
        return String.join(", ", parts);
    }

    public Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    public Session newSession(int userId) {
        Session s = new Session(this, UUID.randomUUID().toString().replace("-", ""), defaultLanguage());
        s.userId = userId;
        sessions.put(s.token, s);
        return s;
    }

    @SuppressWarnings("unchecked")
    public int defaultLanguage() {
        for (Object o : (List<Object>) seed.get("languages")) {
            Map<String, Object> l = (Map<String, Object>) o;
            if (Boolean.TRUE.equals(l.get("is_default"))) {
                return ((Number) l.get("id")).intValue();
            }
        }
        return 1;
    }

    public User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.str("email").equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    /** Keeps an uploaded file and gives the name it is served under at /uploads/NAME. */
    public String saveFile(String folder, String fileName, String contentType, byte[] data) {
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
        String name = folder + "/" + UUID.randomUUID().toString().replace("-", "") + ext;
        files.put(name, new StoredFile(contentType, data));
        return name;
    }

    public StoredFile file(String name) {
        StoredFile f = files.get(name);
        if (f == null) {
            f = SeedImages.image(name);
        }
        return f;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
