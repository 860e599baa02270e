/*
 * Stand-in for the app's backend server, which can't be had here: a small working replacement
 * on the JDK's HTTP server. It listens on loopback at the address of the app's site_base
 * resource, answers the API's POST requests (form or multipart) under api_url with JSON maps
 * (data / error / errors / success), keeps its state in memory for the run (Store) and serves
 * uploaded files back under /uploads/.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {
    /** An answer with an HTTP status other than 200 (401, 403, 404, 503 start client behaviour). */
    public static final class Status extends RuntimeException {
        final int code;

        public Status(int code) {
            super("HTTP " + code, null, false, false);
            this.code = code;
        }
    }

    /** One API request: its path, form fields, uploaded files and the caller's session. */
    public static final class Req {
        public final String path;
        public final Map<String, String> params;
        public final Map<String, Upload> files;
        public final Store.Session session;

        Req(String path, Map<String, String> params, Map<String, Upload> files, Store.Session session) {
            this.path = path;
            this.params = params;
            this.files = files;
            this.session = session;
        }

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The path's segments after the given prefix, e.g. /kisses/index/inbox/2 -> [inbox, 2]. */
        public String[] tail(String prefix) {
            String rest = path.length() > prefix.length() ? path.substring(prefix.length()) : "";
            rest = rest.startsWith("/") ? rest.substring(1) : rest;
            return rest.isEmpty() ? new String[0] : rest.split("/");
        }

        /** The logged-in user; an anonymous session gets 403, as the real server logs it out. */
        public Store.User user() {
            Store.User u = session.user();
            if (u == null) {
                throw new Status(403);
            }
            return u;
        }
    }

    public static final class Upload {
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Upload(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public interface Handler {
        Object handle(Req req);
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final Store store;
    private final String apiUrl;
    private final Map<String, Handler> exact = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();
    private HttpServer server;

    public Backend(Store store, String apiUrl) {
        this.store = store;
        this.apiUrl = apiUrl;
        Api.register(this);
        Geo.register(this);
        Social.register(this);
        Chat.register(this);
        Profile.register(this);
        Media.register(this);
        Gifts.register(this);
        Shop.register(this);
        Friends.register(this);
    }

    /** Registers a handler for one path, or for every path under it when the path ends with "/*". */
    public void on(String path, Handler handler) {
        if (path.endsWith("/*")) {
            prefixes.put(path.substring(0, path.length() - 1), handler);
        } else {
            exact.put(path, handler);
        }
    }

    public Backend start(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                serveFile(ex, path.substring("/uploads/".length()));
            } else if (path.startsWith(apiUrl)) {
                serveApi(ex, path.substring(apiUrl.length()));
            } else {
                Object page = Pages.page(this, path, ex.getRequestURI().getQuery());
                if (page == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException | Error e) {
            java.io.StringWriter trace = new java.io.StringWriter();
            e.printStackTrace(new java.io.PrintWriter(trace));
            System.err.println(trace);
            send(ex, 500, "text/plain", trace.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Store.StoredFile f = store.file(name);
        if (f == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, f.contentType, f.data);
        }
    }

    private void serveApi(HttpExchange ex, String path) throws IOException {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, Upload> files = new LinkedHashMap<>();
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, params, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, params);
        }

        Handler handler = exact.get(path);
        if (handler == null) {
            String best = null;
            for (String p : prefixes.keySet()) {
                if (path.startsWith(p) && (best == null || p.length() > best.length())) {
                    best = p;
                }
            }
            handler = best == null ? null : prefixes.get(best);
        }
        if (handler == null) {
            send(ex, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            Store.Session session;
            if ("/get_token".equals(path)) {
                session = null;
            } else {
                session = store.session(params.get("token"));
                if (session == null) {
                    throw new Status(401);
                }
            }
            Object reply;
            synchronized (store) {
                reply = handler.handle(new Req(path, params, files, session));
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Status s) {
            send(ex, s.code, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void parseForm(String body, Map<String, String> into) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern DISPOSITION_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern DISPOSITION_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    static void parseMultipart(byte[] body, String type, Map<String, String> params, Map<String, Upload> files) {
        Matcher m = BOUNDARY.matcher(type);
        if (!m.find()) {
            return;
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            Matcher name = DISPOSITION_NAME.matcher(headers);
            Matcher file = DISPOSITION_FILE.matcher(headers);
            if (name.find()) {
                if (file.find()) {
                    String contentType = "application/octet-stream";
                    for (String line : headers.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) {
                            contentType = line.substring(13).trim();
                        }
                    }
                    files.put(name.group(1), new Upload(file.group(1), contentType, data));
                } else {
                    params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The address the app's site_base resource names, e.g. 127.0.0.1:8089, and its api_url. */
    public static String[] siteSetting(File stringsXml) throws IOException {
        String xml = Files.readString(stringsXml.toPath());
        return new String[] {value(xml, "site_base"), value(xml, "api_url")};
    }

    private static String value(String xml, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(xml);
        if (!m.find()) {
            throw new IllegalStateException("no string " + name + " in strings.xml");
        }
        return m.group(1).trim();
    }

    /** Starts the backend from a project folder's settings and data file. */
    public static Backend startFrom(File projectDir) throws IOException {
        String[] site = siteSetting(new File(projectDir, "src/main/res/values/strings.xml"));
        Store store = Store.load(new File(projectDir, "stubs/backend/data/seed.json"), "http://" + site[0]);
        int colon = site[0].lastIndexOf(':');
        String host = colon < 0 ? site[0] : site[0].substring(0, colon);
        int port = colon < 0 ? 80 : Integer.parseInt(site[0].substring(colon + 1));
        return new Backend(store, site[1]).start(host, port);
    }

    /** Runs the backend on its own: java ... backend.Backend [project folder]. */
    public static void main(String[] args) throws Exception {
        Backend b = startFrom(new File(args.length > 0 ? args[0] : "."));
        System.out.println("backend listening on port " + b.port());
    }

    static List<Object> list(Object... items) {
        return new java.util.ArrayList<>(java.util.Arrays.asList(items));
    }
}
